package app.flow;

import flowinternal.StateHolder;

import kotlin.coroutines.jvm.internal.ContinuationImpl;

import operators.SuspendTransform;

// Resume state for SuspendTransform.invoke.
public final class TransformContinuation extends ContinuationImpl {
    /**
     * Setting the sign bit on label marks a resume, so invoke continues from the saved label with
     * this object.
     */
    public final SuspendTransform transform;
    public StateHolder state;
    public int label;
    public Object result;

    public TransformContinuation(SuspendTransform transform, ContinuationImpl completion) {
        super(completion);
        this.transform = transform;
    }

    @Override
    public final Object invokeSuspend(Object result) {
        this.result = result;
        label |= 0x80000000;
        return transform.invoke(null, this);
    }
}
