/*
 * Immutable pair of an instrument id and a display name, both fixed once by the constructor.
 */
package app.renlero.ui;

/**
 * One instrument that observed a radiation belt enhancement.
 */
public final class RbesInstrument {
    public final String instrumentId;
    public final String displayName;

    public RbesInstrument(String instrumentId, String displayName) {
        this.instrumentId = instrumentId;
        this.displayName = displayName;
    }
}
