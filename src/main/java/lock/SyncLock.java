/*
 * Holds just the kind given at construction; locking relies on the instance's identity, not its
 * value.
 */
package lock;

/** An object to synchronize on. The kind names whose lock it is; 19 is ClosableRegistry's. */
public final class SyncLock {
    public final int kind;

    public SyncLock(int kind) {
        this.kind = kind;
    }
}
