/*
 * Groups a lock, an insertion-ordered map and key set, and a volatile closed flag; closeQuietly
 * closes a non-null resource through MessageFormatter and rethrows any exception wrapped
 * unchecked.
 */
package app.resource;

import util.MessageFormatter;

import lock.SyncLock;

import java.util.LinkedHashMap;
import java.util.LinkedHashSet;

public final class ClosableRegistry {
    public final SyncLock mutex = new SyncLock(19);
    public final LinkedHashMap entries = new LinkedHashMap();
    public final LinkedHashSet keys = new LinkedHashSet();
    public volatile boolean closed;

    public static void closeQuietly(AutoCloseable autoCloseable) {
        // A null argument does nothing.
        if (autoCloseable != null) {
            try {
                MessageFormatter.closeResource(autoCloseable);
            } catch (Exception e) {
                throw new RuntimeException(e);
            }
        }
    }
}
