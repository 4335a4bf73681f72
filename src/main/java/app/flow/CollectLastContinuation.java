package app.flow;

import channels.FlowHandle;
import channels.FlowSlot;

import kotlin.coroutines.Continuation;
import kotlin.coroutines.jvm.internal.ContinuationImpl;

// Resume state for FlowUtils.collectLast.
public final class CollectLastContinuation extends ContinuationImpl {
    /**
     * These fields carry collectLast's locals across a suspension.
     */
    public FlowEmitter emitter;
    public FlowHandle handle;
    public FlowSlot slot;
    public boolean flag;
    public int label;
    public Object value;

    @Override
    public final Object invokeSuspend(Object result) {
        this.value = result;
        label |= 0x80000000;
        // Re-enters collectLast with placeholder arguments. The sign bit on label marks this call
        // as a resume.
        return FlowUtils.collectLast(null, null, false, this);
    }

    public CollectLastContinuation(Continuation completion) {
        super(completion);
    }
}
