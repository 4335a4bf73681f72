/*
 * Holds one crossing record as final values set by the constructor, plus two public lists attached
 * and filled afterwards. getLinkedEvent gives guarded reads of the linked list.
 */
package app.mpcs;

import java.util.ArrayList;

/**
 * One magnetopause crossing row (id is the row id) with its instruments and linked events.
 * The child lists start null until the first child is added.
 */
public final class MpcsEvent {
    public final long id;
    public final boolean read;
    public final String mpcId;
    public final String eventTime;
    public ArrayList<MpcsInstrument> instruments;
    /**
     * Mutable, unlike the other fields, so that children can be added after the row itself is
     * built.
     */
    public ArrayList<MpcsLinkedEvent> linkedEvents;

    public MpcsEvent(long id, boolean read, String mpcId, String eventTime) {
        this.id = id;
        this.read = read;
        this.mpcId = mpcId;
        this.eventTime = eventTime;
    }

    /** Returns null when linkedEvents is null or the position is out of range. */
    public MpcsLinkedEvent getLinkedEvent(int position) {
        // For a list of two entries, position 1 returns the second and position 2 returns null.
        return linkedEvents != null && position >= 0 && position < linkedEvents.size() ? linkedEvents.get(position) : null;
    }
}
