/* Stand-in for the extension SDK API (not available here): hands out the pages of an operation's result. */
package org.mule.runtime.extension.api.runtime.streaming;

import java.util.List;
import java.util.Optional;

import org.mule.runtime.api.exception.MuleException;

public interface PagingProvider<C, T> {

    List<T> getPage(C connection);

    Optional<Integer> getTotalResults(C connection);

    void close(C connection) throws MuleException;
}
