/*
 * Splits the walk over a collection into consecutive lists of up to size elements each, reading
 * lazily from the collection's own iterator.
 */
package com.brinorix.util;

import java.util.ArrayList;
import java.util.Collection;
import java.util.Iterator;
import java.util.List;

/** Walks a collection in chunks of at most a given size. */
public class SublistIterator<T> implements Iterator<List<T>> {
    private final Iterator<T> source;
    private final int size;

    public SublistIterator(Collection<T> collection, int size) {
        this.source = collection.iterator();
        this.size = size;
    }

    @Override
    public boolean hasNext() {
        // A further chunk exists whenever at least one source element remains.
        return source.hasNext();
    }

    @Override
    public List<T> next() {
        List<T> chunk = new ArrayList<T>(size);
        // Filling stops at size elements or at the end of the source, so 5 elements with size 2
        // give chunks of 2, 2 and 1.
        while (source.hasNext() && chunk.size() < size) {
            chunk.add(source.next());
        }
        return chunk;
    }
}
