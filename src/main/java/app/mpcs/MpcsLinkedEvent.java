/*
 * Immutable holder of one activity id string, set once by the constructor.
 */
package app.mpcs;

/**
 * The activity id of one event linked to a magnetopause crossing.
 */
public final class MpcsLinkedEvent {
    public final String activityId;

    public MpcsLinkedEvent(String activityId) {
        this.activityId = activityId;
    }
}
