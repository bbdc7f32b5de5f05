/* Stand-in for the extension SDK API (not available here): what a message source hands each result to. */
package org.mule.runtime.extension.api.runtime.source;

import org.mule.runtime.extension.api.runtime.operation.Result;

public interface SourceCallback<T, A> {

    void handle(Result<T, A> result);
}
