package app.flrs;

/**
 * One instrument that observed a solar flare.
 */
public final class FlrsInstrument {
    public final String instrumentId;
    public final String displayName;

    public FlrsInstrument(String instrumentId, String displayName) {
        this.instrumentId = instrumentId;
        this.displayName = displayName;
    }
}
