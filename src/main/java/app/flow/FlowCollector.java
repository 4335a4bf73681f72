package app.flow;

import kotlin.coroutines.Continuation;

public interface FlowCollector {
    /**
     * Returns COROUTINE_SUSPENDED when it suspends, and callers must return that unchanged.
     */
    Object collect(FlowEmitter emitter, Continuation completion);
}
