/*
 * Holds one stream record as final values set by the constructor, plus two public lists attached
 * and filled afterwards. getLinkedEvent gives guarded reads of the linked list.
 */
package app.hsss;

import java.util.ArrayList;

/**
 * One high speed stream row (id is the row id) with its instruments and linked events.
 * The child lists start null until the first child is added.
 */
public final class HsssRecord {
    public final long id;
    public final boolean isRead;
    public final String hssId;
    public final String eventTime;
    public ArrayList<HsssInstrument> instruments;
    public ArrayList<HsssLinkedEvent> linkedEvents;

    public HsssRecord(long id, boolean read, String hssId, String eventTime) {
        this.id = id;
        // The read argument is stored under the name isRead.
        this.isRead = read;
        this.hssId = hssId;
        this.eventTime = eventTime;
    }

    /** Returns null when linkedEvents is null or the position is out of range. */
    public HsssLinkedEvent getLinkedEvent(int position) {
        // For a list of one entry only position 0 returns it; any other position gives null.
        return linkedEvents != null && position >= 0 && position < linkedEvents.size() ? linkedEvents.get(position) : null;
    }
}
