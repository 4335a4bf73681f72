/*
 * Holds one particle event record as final values set by the constructor, plus two public lists
 * attached and filled afterwards. getLinkedEvent gives guarded reads of the linked list.
 */
package app.seps;

import java.util.ArrayList;

/**
 * One solar energetic particle event row (id is the row id) with its instruments and linked events.
 * The child lists start null until the first child is added.
 */
public final class SepEvent {
    public final long id;
    public final boolean read;
    public final String sepId;
    public final String eventTime;
    public ArrayList<SepInstrument> instruments;
    /**
     * Public and mutable so the children can be attached after construction; it stays null when
     * there are none.
     */
    public ArrayList<LinkedEvent> linkedEvents;

    public SepEvent(long id, boolean read, String sepId, String eventTime) {
        this.id = id;
        this.read = read;
        this.sepId = sepId;
        this.eventTime = eventTime;
    }

    /** Returns null when linkedEvents is null or the position is out of range. */
    public LinkedEvent getLinkedEvent(int position) {
        // For a list of two entries, position 1 returns the second and position 2 returns null.
        return linkedEvents != null && position >= 0 && position < linkedEvents.size() ? linkedEvents.get(position) : null;
    }
}
