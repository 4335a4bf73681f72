package app.flow;

import kotlin.coroutines.jvm.internal.ContinuationImpl;

// Resume state for FlowTransformer.transform.
public final class TransformerContinuation extends ContinuationImpl {
    public final FlowTransformer owner;
    public FlowTransformer transformer;
    public FlowEmitter emitter;
    /**
     * The start time and any error must survive suspension, so they live here rather than in
     * locals.
     */
    public long startTime;
    public int label;
    public Object value;
    public Throwable error;

    public TransformerContinuation(FlowTransformer owner, ContinuationImpl completion) {
        super(completion);
        this.owner = owner;
    }

    @Override
    public final Object invokeSuspend(Object result) {
        this.value = result;
        label |= 0x80000000;
        return owner.transform(null, this);
    }
}
