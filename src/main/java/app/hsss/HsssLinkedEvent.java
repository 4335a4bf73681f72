/*
 * Immutable holder of one activity id string, set once by the constructor.
 */
package app.hsss;

/**
 * The activity id of one event linked to a high speed stream.
 */
public final class HsssLinkedEvent {
    public final String activityId;

    public HsssLinkedEvent(String activityId) {
        this.activityId = activityId;
    }
}
