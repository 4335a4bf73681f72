/*
 * Immutable pair of an instrument id and a display name, both set once by the constructor.
 */
package app.mpcs;

/**
 * One instrument that observed a magnetopause crossing.
 */
public final class MpcsInstrument {
    public final String instrumentId;
    public final String displayName;

    public MpcsInstrument(String instrumentId, String displayName) {
        this.instrumentId = instrumentId;
        this.displayName = displayName;
    }
}
