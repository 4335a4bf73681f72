/*
 * Holds one static WeakHashMap, whose entries drop out once their keys are no longer strongly
 * reachable.
 */
package M;

import java.util.WeakHashMap;

/** The per-view map of the view helpers, held weakly; callers here only load it. */
public final class Q_2 {
    public static final WeakHashMap a = new WeakHashMap();

    private Q_2() {
    }
}
