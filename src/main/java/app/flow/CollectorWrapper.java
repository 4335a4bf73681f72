package app.flow;

import flowinternal.Symbols;

import kotlin.Unit;
import kotlin.coroutines.Continuation;
import kotlin.coroutines.intrinsics.CoroutineSingletons;
import kotlin.jvm.internal.Ref;

// Forwards collection to the wrapped source through a ForwardingCollector that remembers the last value.
public final class CollectorWrapper implements FlowCollector {
    public final FlowCollector collector;

    public CollectorWrapper(FlowCollector collector) {
        this.collector = collector;
    }

    @Override
    public final Object collect(FlowEmitter emitter, Continuation completion) {
        Ref.ObjectRef ref = new Ref.ObjectRef();
        // The sentinel lets the forwarding collector tell "nothing emitted yet" apart from an
        // emitted null.
        ref.element = Symbols.UNINITIALIZED;
        ForwardingCollector entry = new ForwardingCollector(this, ref, emitter);
        Object result = collector.collect(entry, completion);
        // Suspension is passed straight up. On completion, the wrapped collector's result is
        // dropped and Unit is returned.
        if (result == CoroutineSingletons.COROUTINE_SUSPENDED) return result;
        return Unit.INSTANCE;
    }
}
