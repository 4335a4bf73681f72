/*
 * Holds one shock record as final values plus a public instruments list that is filled later.
 * There are no linked events and no guarded getter, so code reading instruments has to check for
 * null itself.
 */
package app.ipss;

import java.util.ArrayList;

/**
 * One interplanetary shock row (id is the row id) with its instruments.
 * The child lists start null until the first child is added.
 */
public final class IpssEvent {
    public final long id;
    public final boolean read;
    public final String catalog;
    public final String activityId;
    public final String location;
    public final String eventTime;
    public ArrayList<IpssInstrument> instruments;

    public IpssEvent(long id, boolean read, String catalog, String activityId, String location, String eventTime) {
        this.id = id;
        this.read = read;
        this.catalog = catalog;
        this.activityId = activityId;
        this.location = location;
        this.eventTime = eventTime;
    }
}
