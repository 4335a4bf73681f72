package app.obdalix.ui;

/**
 * One Kp index observation of a geomagnetic storm.
 */
public final class TableRow {
    public final String observedTime;
    public final int kpIndex;
    public final String source;

    public TableRow(String observedTime, int kpIndex, String source) {
        this.observedTime = observedTime;
        this.kpIndex = kpIndex;
        this.source = source;
    }
}
