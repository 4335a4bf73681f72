/*
 * Immutable holder of one activity id, read by ReportDataSet when listing linked events.
 */
package app.analysis;

/**
 * The activity id of one event linked to a coronal mass ejection.
 */
public final class LinkedEvent {
    public final String activityId;

    public LinkedEvent(String activityId) {
        this.activityId = activityId;
    }
}
