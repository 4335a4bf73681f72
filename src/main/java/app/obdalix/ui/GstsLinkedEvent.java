/*
 * Immutable holder of one activity id string, set once by the constructor.
 */
package app.obdalix.ui;

/**
 * The activity id of one event linked to a geomagnetic storm.
 */
public final class GstsLinkedEvent {
    public final String activityId;

    public GstsLinkedEvent(String activityId) {
        this.activityId = activityId;
    }
}
