/* Stand-in for the ESB host API (not available here): a paging delegate that is handed a connected provider for each page. */
package org.mule.streaming;

import java.util.List;

public interface ProviderAwarePagingDelegate<T, P> {

    List<T> getPage(P provider) throws Exception;

    int getTotalResults(P provider) throws Exception;

    void close() throws Exception;
}
