/*
 * Holds one flare record as final values fixed by the constructor, plus two public lists that
 * other code creates and fills later. getLinkedEvent is the bounds-checked read of the linked
 * list.
 */
package app.flrs;

import java.util.ArrayList;

/**
 * One solar flare row (id is the row id) with its instruments and linked events.
 * The child lists start null until the first child is added.
 */
public final class Flare {
    public final long id;
    public final boolean read;
    public final String flrId;
    public final String beginTime;
    public final String peakTime;
    public final String endTime;
    public final String classType;
    public final String sourceLocation;
    public final String activeRegionNum;
    /**
     * Public and not final, unlike the other fields, so the lists can be attached after
     * construction.
     */
    public ArrayList<FlrsInstrument> instruments;
    public ArrayList<LinkedEvent> linkedEvents;

    public Flare(long id, boolean read, String flrId, String beginTime, String peakTime, String endTime, String classType, String sourceLocation, String activeRegionNum) {
        this.id = id;
        this.read = read;
        this.flrId = flrId;
        this.beginTime = beginTime;
        this.peakTime = peakTime;
        this.endTime = endTime;
        this.classType = classType;
        this.sourceLocation = sourceLocation;
        this.activeRegionNum = activeRegionNum;
    }

    /** Returns null when linkedEvents is null or the position is out of range. */
    public LinkedEvent getLinkedEvent(int position) {
        // With two linked events, positions 0 and 1 return entries while 2 or -1 return null
        // rather than throwing.
        return linkedEvents != null && position >= 0 && position < linkedEvents.size() ? linkedEvents.get(position) : null;
    }
}
