/*
 * Wraps an Iterable as a Sequence; each iterator call returns a fresh iterator from the wrapped
 * iterable.
 */
package support.collections;

import java.util.Iterator;

import support.sequences.Sequence;

public final class IterableAdapter implements Sequence {
    public final Iterable iterable;

    public IterableAdapter(Iterable iterable) {
        this.iterable = iterable;
    }

    @Override
    public Iterator iterator() {
        return this.iterable.iterator();
    }
}
