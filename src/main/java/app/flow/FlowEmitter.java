package app.flow;

import kotlin.coroutines.jvm.internal.ContinuationImpl;

public interface FlowEmitter {
    /**
     * Same suspension convention: a COROUTINE_SUSPENDED result must be passed upward.
     */
    Object emit(Object value, ContinuationImpl completion);
}
