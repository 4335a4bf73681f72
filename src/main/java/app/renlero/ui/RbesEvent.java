package app.renlero.ui;

import java.util.ArrayList;

public final class RbesEvent {
    public ArrayList<RbesInstrument> instruments = null;
    public ArrayList<RbesLinkedEvent> linkedEvents = null;

    public final long id;
    public final String rbeId;
    public final String eventTime;
    public final boolean read;

    public RbesEvent(long id, boolean read, String rbeId, String eventTime) {
        this.id = id;
        this.read = read;
        this.rbeId = rbeId;
        this.eventTime = eventTime;
    }

    /**
     * Reads the linked events, not the instruments. Returns null for a missing list or an out-of-range index
     * instead of throwing.
     */
    public final RbesLinkedEvent getEntry(int aIndex) {
        if (null != linkedEvents && aIndex >=0 && aIndex < linkedEvents.size()) {
            return linkedEvents.get(aIndex);
        }
        return null;
    }
}
