package app.flow;

import kotlin.coroutines.jvm.internal.ContinuationImpl;

// Resume state for ForwardingCollector.emit.
public final class EmitContinuation extends ContinuationImpl {
    public final ForwardingCollector entry;
    public Object value;
    public int label;

    public EmitContinuation(ForwardingCollector entry, ContinuationImpl completion) {
        super(completion);
        this.entry = entry;
    }

    @Override
    public final Object invokeSuspend(Object result) {
        // The resumed result is kept in value, and the sign bit on label marks re-entry into emit.
        this.value = result;
        label |= 0x80000000;
        return entry.emit(null, this);
    }
}
