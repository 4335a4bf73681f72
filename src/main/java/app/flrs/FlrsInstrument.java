/*
 * Pairs an instrument id with its display name; the instrumentId argument is stored in the field
 * named id.
 */
package app.flrs;

/**
 * One instrument that observed a solar flare.
 */
public final class FlrsInstrument {
    public final String id;
    public final String displayName;

    public FlrsInstrument(String instrumentId, String displayName) {
        this.id = instrumentId;
        this.displayName = displayName;
    }
}
