/*
 * Immutable holder of one activity id string, fixed by the constructor.
 */
package app.flrs;

/**
 * The activity id of one event linked to a solar flare.
 */
public final class LinkedEvent {
    public final String activityId;

    public LinkedEvent(String activityId) {
        this.activityId = activityId;
    }
}
