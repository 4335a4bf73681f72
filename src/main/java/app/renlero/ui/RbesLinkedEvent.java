/*
 * Immutable holder of one activity id string, set once by the constructor.
 */
package app.renlero.ui;

/**
 * The activity id of one event linked to a radiation belt enhancement.
 */
public final class RbesLinkedEvent {
    public final String activityId;

    public RbesLinkedEvent(String activityId) {
        this.activityId = activityId;
    }
}
