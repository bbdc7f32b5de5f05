/*
 * Bridges source callbacks into a Mule listener by turning each callback into an event, passing it
 * to the listener and returning the response payload. The listener is stored by setListener and
 * read back by getMessageProcessor. Each process overload calls that listener, so setListener must
 * run before any process call. Two overloads build a fresh message and session from the given
 * data, and the no-argument form reuses the thread's current event.
 */
package org.mule.devkit.it.processors;

import java.util.Map;

import org.mule.DefaultMuleEvent;
import org.mule.DefaultMuleMessage;
import org.mule.MessageExchangePattern;
import org.mule.RequestContext;
import org.mule.api.MuleEvent;
import org.mule.api.MuleMessage;
import org.mule.api.MuleSession;
import org.mule.api.callback.SourceCallback;
import org.mule.api.processor.MessageProcessor;
import org.mule.session.DefaultMuleSession;

public abstract class AbstractListeningMessageProcessor<O> extends AbstractMessageProcessor<O> implements SourceCallback {

    /**
     * The listener that receives every event built or fetched here.
     */
    private MessageProcessor messageProcessor;

    public MessageProcessor getMessageProcessor() {
        return messageProcessor;
    }

    public void setListener(MessageProcessor listener) {
        this.messageProcessor = listener;
    }

    @Override
    public Object process(Object data) throws Exception {
        // Wraps the raw data in a new message, with a new session tied to this processor's flow
        // construct and context.
        MuleMessage muleMessage = new DefaultMuleMessage(data, getMuleContext());
        MuleSession muleSession = new DefaultMuleSession(getFlowConstruct(), getMuleContext());
        // The event is marked one-way.
        MuleEvent muleEvent = new DefaultMuleEvent(muleMessage, MessageExchangePattern.ONE_WAY, muleSession);
        MuleEvent responseEvent;
        try {
            responseEvent = messageProcessor.process(muleEvent);
        } catch (Exception e) {
            throw e;
        }
        // Returns null when the listener returns no event or the event has no message; otherwise
        // returns the response message's payload.
        return (responseEvent != null ? (responseEvent.getMessage() != null ? responseEvent.getMessage().getPayload() : null) : null);
    }

    @Override
    public Object process(Object data, Map<String, Object> properties) throws Exception {
        // Same as the single-argument form, but the given map is passed into the new message as
        // its properties.
        MuleMessage muleMessage = new DefaultMuleMessage(data, properties, null, null, getMuleContext());
        MuleSession muleSession = new DefaultMuleSession(getFlowConstruct(), getMuleContext());
        MuleEvent muleEvent = new DefaultMuleEvent(muleMessage, MessageExchangePattern.ONE_WAY, muleSession);
        MuleEvent responseEvent;
        try {
            responseEvent = messageProcessor.process(muleEvent);
        } catch (Exception e) {
            throw e;
        }
        return (responseEvent != null ? (responseEvent.getMessage() != null ? responseEvent.getMessage().getPayload() : null) : null);
    }

    @Override
    public Object process() throws Exception {
        MuleEvent responseEvent;
        try {
            // No new event is built: the event held by RequestContext for the current thread is
            // forwarded as is, so one must already be set.
            responseEvent = messageProcessor.process(RequestContext.getEvent());
        } catch (Exception e) {
            throw e;
        }
        return (responseEvent != null ? (responseEvent.getMessage() != null ? responseEvent.getMessage().getPayload() : null) : null);
    }
}
