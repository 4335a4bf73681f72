/*
 * Immutable pair of an instrument id and a display name, both fixed by the constructor.
 */
package app.hsss;

/**
 * One instrument that observed a high speed stream.
 */
public final class HsssInstrument {
    public final String instrumentId;
    public final String displayName;

    public HsssInstrument(String instrumentId, String displayName) {
        this.instrumentId = instrumentId;
        this.displayName = displayName;
    }
}
