package app.analysis;

/**
 * One instrument that observed a coronal mass ejection.
 */
public final class CmeInstrument {
    public final String instrumentId;
    public final String displayName;

    public CmeInstrument(String instrumentId, String displayName) {
        this.instrumentId = instrumentId;
        this.displayName = displayName;
    }
}
