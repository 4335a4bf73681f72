package app.renlero.ui;

import java.util.ArrayList;

public final class RbesEvent {
    public ArrayList<SectionEntry> entries = null;
    public ArrayList<SectionEntry> children = null;

    public final long timestamp;
    public final String title;
    public final String description;
    public final boolean isPublic;

    public RbesEvent(long aTimestamp, boolean isPublic, String title, String description) {
        this.timestamp = aTimestamp;
        this.isPublic = isPublic;
        this.title = title;
        this.description = description;
    }

    /**
     * Reads children, not entries. Returns null for a missing list or an out-of-range index
     * instead of throwing.
     */
    public final SectionEntry getEntry(int aIndex) {
        if (null != children && aIndex >=0 && aIndex < children.size()) {
            return children.get(aIndex);
        }
        return null;
    }
}
