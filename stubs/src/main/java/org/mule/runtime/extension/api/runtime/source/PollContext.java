/* Stand-in for the extension SDK API (not available here): what a polling source hands each polled result to. */
package org.mule.runtime.extension.api.runtime.source;

import org.mule.runtime.extension.api.runtime.operation.Result;

public interface PollContext<T, A> {

    void accept(Result<T, A> result);
}
