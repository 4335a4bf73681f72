package app.flow;

import kotlin.coroutines.intrinsics.CoroutineSingletons;
import kotlin.coroutines.jvm.internal.ContinuationImpl;

import sinks.ChannelSink;

// Resume state for FlowStep.invoke; always reports suspension to the caller.
public final class StepContinuation extends ContinuationImpl {
    public final FlowStep flow;
    /**
     * These fields hold invoke's locals between suspensions.
     */
    public CompletionState completion;
    public FlowEmitter emitter;
    public FlowStep step;
    public ChannelSink sink;
    public int label;
    public Object item;
    public Object value;

    public StepContinuation(FlowStep flow, ContinuationImpl continuation) {
        super(continuation);
        this.flow = flow;
    }

    @Override
    public final Object invokeSuspend(Object result) {
        this.value = result;
        label |= 0x80000000;
        // The return of invoke is discarded, so a value finished without suspending is never
        // handed back through this call.
        flow.invoke(null, this);
        return CoroutineSingletons.COROUTINE_SUSPENDED;
    }
}
