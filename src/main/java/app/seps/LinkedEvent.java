/*
 * Immutable holder of one activity id string, set once by the constructor.
 */
package app.seps;

/**
 * The activity id of one event linked to a solar energetic particle event.
 */
public final class LinkedEvent {
    public final String activityId;

    public LinkedEvent(String activityId) {
        this.activityId = activityId;
    }
}
