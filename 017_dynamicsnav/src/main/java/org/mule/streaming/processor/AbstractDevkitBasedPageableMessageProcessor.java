/* Stand-in for the ESB host API (not available here): the base of a paged operation's processor. It extends this
   part's own DevkitBasedMessageProcessor, so it lives beside it rather than in stubs/. */
package org.mule.streaming.processor;

import org.mule.api.MuleEvent;
import org.mule.devkit.processor.DevkitBasedMessageProcessor;
import org.mule.streaming.ConsumerIterator;
import org.mule.streaming.PagingConfiguration;
import org.mule.streaming.PagingDelegate;

public abstract class AbstractDevkitBasedPageableMessageProcessor extends DevkitBasedMessageProcessor {

    private Object fetchSize = "100";

    public AbstractDevkitBasedPageableMessageProcessor(String operationName) {
        super(operationName);
    }

    public void setFetchSize(Object fetchSize) {
        this.fetchSize = fetchSize;
    }

    protected abstract PagingDelegate getPagingDelegate(MuleEvent event, PagingConfiguration pagingConfiguration) throws Exception;

    /**
     * Sets the payload to an iterator over every record; the pages are fetched as it is read.
     */
    @Override
    @SuppressWarnings("unchecked")
    protected MuleEvent doProcess(MuleEvent event) throws Exception {
        Integer size = (Integer) evaluateAndTransform(getMuleContext(), event, Integer.class, null, fetchSize);
        PagingDelegate<Object> delegate = getPagingDelegate(event, new PagingConfiguration(size));
        event.getMessage().setPayload(new ConsumerIterator<Object>(delegate));
        return event;
    }
}
