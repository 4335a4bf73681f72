/*
 * Immutable value for one analysis; every field is set once in the constructor and read directly
 * by ReportDataSet's per-analysis getters.
 */
package app.analysis;

/**
 * One analysis of a coronal mass ejection; level is the level of data (0 real time, 1 and 2 later).
 */
public final class CmeAnalysis {
    public final String time;
    public final double latitude;
    public final double longitude;
    public final double angle;
    public final double speed;
    public final String type;
    public final boolean accurate;
    public final String note;
    public final int level;

    public CmeAnalysis(String time, double latitude, double longitude, double halfAngle, double speed, String type, boolean accurate, String note, int level) {
        this.time = time;
        this.latitude = latitude;
        this.longitude = longitude;
        // The halfAngle argument is stored as angle, which formatAngle shows with a degree sign.
        this.angle = halfAngle;
        this.speed = speed;
        this.type = type;
        this.accurate = accurate;
        this.note = note;
        this.level = level;
    }
}
