package app.flow;

import kotlin.coroutines.jvm.internal.ContinuationImpl;

import operators.SuspendFlowOperator;

// Resume state for SuspendFlowOperator.process.
public final class OperatorContinuation extends ContinuationImpl {
    public final SuspendFlowOperator operator;
    /**
     * state and emitter are the operator's locals, saved across suspension.
     */
    public Object state;
    public FlowEmitter emitter;
    public int label;
    public Object value;

    public OperatorContinuation(SuspendFlowOperator operator, ContinuationImpl completion) {
        super(completion);
        this.operator = operator;
    }

    @Override
    public final Object invokeSuspend(Object result) {
        this.value = result;
        label |= 0x80000000;
        // Placeholder first argument. The sign bit on label makes process continue from this
        // object.
        return operator.process(null, this);
    }
}
