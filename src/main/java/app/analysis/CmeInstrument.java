/*
 * Immutable pair of instrument id and display name; ReportDataSet joins the name values with
 * newlines.
 */
package app.analysis;

/**
 * One instrument that observed a coronal mass ejection.
 */
public final class CmeInstrument {
    public final String id;
    public final String name;

    public CmeInstrument(String instrumentId, String displayName) {
        this.id = instrumentId;
        this.name = displayName;
    }
}
