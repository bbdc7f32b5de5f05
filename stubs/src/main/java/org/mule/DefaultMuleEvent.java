/* Stand-in for the ESB host API (not available here): an event: a message, how it is exchanged and its session. */
package org.mule;

import org.mule.api.MuleEvent;
import org.mule.api.MuleMessage;
import org.mule.api.MuleSession;

public class DefaultMuleEvent implements MuleEvent {

    private final MuleMessage message;
    private final MessageExchangePattern exchangePattern;
    private final MuleSession session;

    public DefaultMuleEvent(MuleMessage message, MessageExchangePattern exchangePattern, MuleSession session) {
        this.message = message;
        this.exchangePattern = exchangePattern;
        this.session = session;
    }

    @Override
    public MuleMessage getMessage() {
        return message;
    }
}
