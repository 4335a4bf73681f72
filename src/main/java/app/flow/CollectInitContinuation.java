package app.flow;

import kotlin.coroutines.Continuation;
import kotlin.coroutines.jvm.internal.ContinuationImpl;
import kotlin.jvm.internal.Ref;

// Resume state for FlowUtils.collectInit.
public final class CollectInitContinuation extends ContinuationImpl {
    /**
     * Holds collectInit's shared reference across suspension.
     */
    public Ref.ObjectRef ref;
    public int label;
    public Object value;

    @Override
    public final Object invokeSuspend(Object result) {
        this.value = result;
        label |= 0x80000000;
        // Placeholder arguments; the flagged label marks this call as a resume of collectInit.
        return FlowUtils.collectInit(null, null, this);
    }

    public CollectInitContinuation(Continuation completion) {
        super(completion);
    }
}
