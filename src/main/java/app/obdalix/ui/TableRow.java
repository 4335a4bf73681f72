/*
 * Immutable Kp reading: the constructor stores observedTime as time and kpIndex as value.
 */
package app.obdalix.ui;

/**
 * One Kp index observation of a geomagnetic storm.
 */
public final class TableRow {
    public final String time;
    public final int value;
    public final String source;

    public TableRow(String observedTime, int kpIndex, String source) {
        this.time = observedTime;
        this.value = kpIndex;
        this.source = source;
    }
}
