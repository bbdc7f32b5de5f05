/* Stand-in for the ESB host API (not available here): iterates over every record of a paged operation, fetching a page when the last one is used up. */
package org.mule.streaming;

import java.util.Iterator;
import java.util.List;
import java.util.NoSuchElementException;

public class ConsumerIterator<T> implements Iterator<T> {

    private final PagingDelegate<T> delegate;
    private Iterator<T> page;
    private boolean done;

    public ConsumerIterator(PagingDelegate<T> delegate) {
        this.delegate = delegate;
    }

    @Override
    public boolean hasNext() {
        while (!done && (page == null || !page.hasNext())) {
            try {
                List<T> next = delegate.getPage();
                if (next == null || next.isEmpty()) {
                    done = true;
                    delegate.close();
                } else {
                    page = next.iterator();
                }
            } catch (Exception e) {
                done = true;
                throw new IllegalStateException("Could not fetch the next page: " + e.getMessage(), e);
            }
        }
        return !done;
    }

    @Override
    public T next() {
        if (!hasNext()) {
            throw new NoSuchElementException();
        }
        return page.next();
    }
}
