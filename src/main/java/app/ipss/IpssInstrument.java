/*
 * Immutable pair of an instrument id and a display name, both set once by the constructor.
 */
package app.ipss;

/**
 * One instrument that observed an interplanetary shock.
 */
public final class IpssInstrument {
    public final String instrumentId;
    public final String displayName;

    public IpssInstrument(String instrumentId, String displayName) {
        this.instrumentId = instrumentId;
        this.displayName = displayName;
    }
}
