/*
 * Holds one record: timestamp, active flag, title and summary, plus two lists filled in after
 * construction. getAlert and getDetail read those lists by position and return null instead of
 * throwing when a list is missing or the position is out of range.
 */
package app.obdalix.ui;

import java.util.ArrayList;

public final class GstsRecord {
    public final long timestamp;
    public final boolean active;
    public final String title;
    public final String summary;
    /**
     * Both lists start null, so readers either check for null or use the bounds-checked getters.
     */
    public ArrayList alerts;
    public ArrayList details;

    public GstsRecord(final long timestamp, final boolean isActive,
                      final String title, final String summary) {
        this.alerts = null;
        this.details = null;
        this.timestamp = timestamp;
        this.active = isActive;
        this.title = title;
        this.summary = summary;
    }

    public final TableRow getAlert(final int position) {
        TableRow row = null;

        if ((alerts != null) && position >= 0 && position < alerts.size()) {
            row = (TableRow)alerts.get(position);
        }

        return row;
    }

    public final GstsLinkedEvent getDetail(final int position) {
        GstsLinkedEvent detail = null;

        if ((details != null) && position >= 0 && position < details.size()) {
            detail = (GstsLinkedEvent)details.get(position);
        }

        return detail;
    }
}
