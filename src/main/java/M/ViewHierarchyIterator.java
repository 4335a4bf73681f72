/*
 * Walks a view tree depth-first in pre-order, or maps each element of a sequence through a
 * function; the constructor used sets mode to pick which. In mode 0, delegate iterates the current
 * level and pending is a stack of parent-level iterators still holding siblings. next descends
 * into any ViewGroup that has children and, when a level runs out, pops back up. In mode 1,
 * pending holds the transformer and delegate iterates the sequence. Neither mode supports remove.
 */
package M;

import android.view.View;
import android.view.ViewGroup;

import androidx.core.view.ViewGroupKt;

import java.util.ArrayList;
import java.util.Iterator;

import kotlin.collections.CollectionsKt;
import kotlin.jvm.functions.Function1;
import kotlin.sequences.Sequence;

public final class ViewHierarchyIterator implements Iterator {
    public Iterator delegate;
    public final int mode;
    /**
     * Typed as Object because it holds the ArrayList stack in mode 0 and the Function1 in mode 1;
     * next casts it by mode.
     */
    public final Object pending;

    /**
     * Starts a tree walk at the given iterator; each view it yields that is a ViewGroup with
     * children is descended into before that view's next sibling.
     */
    public ViewHierarchyIterator(Iterator viewGroupIterator) {
        this.mode = 0;
        this.pending = new ArrayList();
        this.delegate = viewGroupIterator;
    }

    @Override // java.util.Iterator
    public final boolean hasNext() {
        switch (this.mode) {
            case 0:
                return this.delegate.hasNext();
            default:
                return this.delegate.hasNext();
        }
    }

    @Override // java.util.Iterator
    public final Object next() {
        switch (this.mode) {
            case 0:
                Object next = this.delegate.next();
                ArrayList arrayList = (ArrayList) this.pending;
                View view = (View) next;
                ViewGroup viewGroup = view instanceof ViewGroup ? (ViewGroup) view : null;
                Iterator viewGroupIterator = viewGroup != null ? ViewGroupKt.iterator(viewGroup) : null;
                // A leaf view or an empty group ends a branch: the loop pops saved parents until
                // one still has elements or the stack empties, so one call can climb several
                // finished levels and hasNext then reports the next remaining view.
                if (viewGroupIterator == null || !viewGroupIterator.hasNext()) {
                    while (!this.delegate.hasNext() && !arrayList.isEmpty()) {
                        this.delegate = (Iterator) CollectionsKt.last(arrayList);
                        CollectionsKt.removeLast(arrayList);
                    }
                } else {
                    // Saves the current level so the walk resumes with this view's next sibling
                    // once its children are exhausted.
                    arrayList.add(this.delegate);
                    this.delegate = viewGroupIterator;
                }
                return next;
            default:
                // The transformer is applied lazily, one element per call.
                return ((Function1) this.pending).invoke(this.delegate.next());
        }
    }

    @Override // java.util.Iterator
    public final void remove() {
        switch (this.mode) {
            case 0:
                throw new UnsupportedOperationException("Operation is not supported for read-only collection");
            default:
                throw new UnsupportedOperationException("Operation is not supported for read-only collection");
        }
    }

    public ViewHierarchyIterator(Sequence sequence, Function1 transformer) {
        this.mode = 1;
        this.pending = transformer;
        this.delegate = sequence.iterator();
    }
}
