/* Stand-in for the ESB host API (not available here): hands out the pages of a paged operation; an empty page ends it. */
package org.mule.streaming;

import java.util.List;

public interface PagingDelegate<T> {

    List<T> getPage() throws Exception;

    int getTotalResults() throws Exception;

    void close() throws Exception;
}
