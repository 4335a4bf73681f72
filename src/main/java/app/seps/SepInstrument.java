/*
 * Immutable pair of an instrument id and a display name, both set once by the constructor.
 */
package app.seps;

/**
 * One instrument that observed a solar energetic particle event.
 */
public final class SepInstrument {
    public final String instrumentId;
    public final String displayName;

    public SepInstrument(String instrumentId, String displayName) {
        this.instrumentId = instrumentId;
        this.displayName = displayName;
    }
}
