package app.obdalix.ui;

import java.util.ArrayList;

public final class GstsRecord {
    public final long id;
    public final boolean read;
    public final String gstId;
    public final String startTime;
    public ArrayList alerts;
    public ArrayList details;

    /**
     * The alert and detail lists start null until assigned.
     */
    public GstsRecord(final long id, final boolean read,
                      final String gstId, final String startTime) {
        this.alerts = null;
        this.details = null;
        this.id = id;
        this.read = read;
        this.gstId = gstId;
        this.startTime = startTime;
    }

    /**
     * Returns null when alerts is null or the position is out of range.
     */
    public final TableRow getAlert(final int position) {
        TableRow row = null;

        if ((alerts != null) && position >= 0 && position < alerts.size()) {
            row = (TableRow)alerts.get(position);
        }

        return row;
    }

    /**
     * Returns null when details is null or the position is out of range.
     */
    public final GstsLinkedEvent getDetail(final int position) {
        GstsLinkedEvent detail = null;

        if ((details != null) && position >= 0 && position < details.size()) {
            detail = (GstsLinkedEvent)details.get(position);
        }

        return detail;
    }
}
