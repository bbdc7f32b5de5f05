/* Stand-in for the extension SDK API (not available here): a message source, started and stopped by the host. */
package org.mule.runtime.extension.api.runtime.source;

import org.mule.runtime.api.exception.MuleException;

public abstract class Source<T, A> {

    public abstract void onStart(SourceCallback<T, A> sourceCallback) throws MuleException;

    public abstract void onStop();
}
