package app.flow;

import java.util.concurrent.atomic.AtomicReference;

public final class CompletionState {
    /**
     * Starts as null. It is atomic so that concurrent updates all see one value.
     */
    public final AtomicReference state = new AtomicReference<>(null);
}
