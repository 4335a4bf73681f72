/*
 * Keeps id and tag fixed once built, while time stays writable so the same object can record a
 * later fetch.
 */
package state;

/**
 * One row of the lastaccess table: the tag of a worker and the time it last fetched.
 */
public class FetchState {
    public final long id;
    public final String tag;
    public long time;

    public FetchState(long id, String tag, long time) {
        this.id = id;
        this.tag = tag;
        this.time = time;
    }
}
