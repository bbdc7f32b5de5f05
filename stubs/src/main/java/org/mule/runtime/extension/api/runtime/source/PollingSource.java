/* Stand-in for the extension SDK API (not available here): a message source the host polls. */
package org.mule.runtime.extension.api.runtime.source;

import org.mule.runtime.api.exception.MuleException;
import org.mule.runtime.extension.api.runtime.operation.Result;

public abstract class PollingSource<T, A> extends Source<T, A> {

    @Override
    public final void onStart(SourceCallback<T, A> sourceCallback) throws MuleException {
        doStart();
    }

    @Override
    public final void onStop() {
        doStop();
    }

    protected abstract void doStart() throws MuleException;

    protected abstract void doStop();

    public abstract void poll(PollContext<T, A> pollContext);

    public abstract void onRejectedItem(Result<T, A> result, SourceCallbackContext callbackContext);
}
