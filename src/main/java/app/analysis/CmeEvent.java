/*
 * Holds one event's fixed fields, set at construction, plus three public child lists that are
 * assigned after construction. The get methods give access by position and return null instead of
 * throwing, and getSubEntryValue relies on that null to return an empty string.
 */
package app.analysis;

import java.util.ArrayList;

/**
 * One coronal mass ejection row (id is the row id) with its analyses, instruments and linked events.
 * The child lists start null until the first child is added.
 */
public final class CmeEvent {
    public final long id;
    public final boolean read;
    public final String activityId;
    public final String startTime;
    public final String sourceLocation;
    public final String activeRegionNum;
    public final String note;
    public final String catalog;
    /**
     * These three lists are public and not final, unlike the fields above, so any holder of the
     * event can assign or change them.
     */
    public ArrayList<CmeAnalysis> analyses;
    public ArrayList<CmeInstrument> instruments;
    public ArrayList<LinkedEvent> linkedEvents;

    public CmeEvent(long id, boolean read, String activityId, String startTime, String sourceLocation, String activeRegionNum, String note, String catalog) {
        this.id = id;
        this.read = read;
        this.activityId = activityId;
        this.startTime = startTime;
        this.sourceLocation = sourceLocation;
        this.activeRegionNum = activeRegionNum;
        this.note = note;
        this.catalog = catalog;
    }

    /** Returns null when analyses is null or the position is out of range. */
    public CmeAnalysis getAnalysis(int position) {
        // For example, with two analyses, positions 0 and 1 return elements, while 2 and -1 return
        // null.
        return analyses != null && position >= 0 && position < analyses.size() ? analyses.get(position) : null;
    }

    /** Returns null when instruments is null or the position is out of range. */
    public CmeInstrument getInstrument(int position) {
        return instruments != null && position >= 0 && position < instruments.size() ? instruments.get(position) : null;
    }

    /** Returns null when linkedEvents is null or the position is out of range. */
    public LinkedEvent getLinkedEvent(int position) {
        return linkedEvents != null && position >= 0 && position < linkedEvents.size() ? linkedEvents.get(position) : null;
    }
}
