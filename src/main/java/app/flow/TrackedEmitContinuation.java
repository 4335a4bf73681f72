package app.flow;

import kotlin.coroutines.jvm.internal.ContinuationImpl;

// Resume state for ForwardingCollector.emit that keeps the collector across suspension.
public final class TrackedEmitContinuation extends ContinuationImpl {
    public final ForwardingCollector entry;
    /**
     * Keeps the collector in use across suspension, separately from entry, which only receives the
     * resume call.
     */
    public ForwardingCollector current;
    public int label;
    public Object value;

    public TrackedEmitContinuation(ForwardingCollector entry, ContinuationImpl completion) {
        super(completion);
        this.entry = entry;
    }

    @Override
    public final Object invokeSuspend(Object result) {
        this.value = result;
        label |= 0x80000000;
        return entry.emit(null, this);
    }
}
