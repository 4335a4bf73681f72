package app.flow;

import channels.FlowState;

import kotlin.coroutines.jvm.internal.ContinuationImpl;

// Resume state for DetailViewHolder.invoke.
public final class HolderContinuation extends ContinuationImpl {
    public final DetailViewHolder holder;
    public FlowState state;
    public int label;
    public Object result;

    public HolderContinuation(DetailViewHolder holder, ContinuationImpl completion) {
        super(completion);
        this.holder = holder;
    }

    @Override
    public final Object invokeSuspend(Object result) {
        this.result = result;
        // The sign bit tells invoke this call is a resume, so it reuses these fields rather than
        // starting over.
        label |= 0x80000000;
        return holder.invoke(null, this);
    }
}
