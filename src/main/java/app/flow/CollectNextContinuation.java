package app.flow;

import kotlin.coroutines.Continuation;
import kotlin.coroutines.jvm.internal.ContinuationImpl;
import kotlin.jvm.internal.Ref;

import refs.ChannelRef;

// Resume state for FlowUtils.collectNext.
public final class CollectNextContinuation extends ContinuationImpl {
    /**
     * The channel and the reference outlive each suspension of collectNext.
     */
    public ChannelRef channel;
    public Ref.ObjectRef ref;
    public int label;
    public Object value;

    @Override
    public final Object invokeSuspend(Object result) {
        this.value = result;
        label |= 0x80000000;
        // Re-enters collectNext with a placeholder argument. The flagged label marks the resume.
        return FlowUtils.collectNext(null, this);
    }

    public CollectNextContinuation(Continuation completion) {
        super(completion);
    }
}
