/* Stand-in for the ESB host API (not available here): a session of a flow in a context. */
package org.mule.session;

import org.mule.api.MuleContext;
import org.mule.api.MuleSession;
import org.mule.api.construct.FlowConstruct;

public class DefaultMuleSession implements MuleSession {

    private final FlowConstruct flowConstruct;
    private final MuleContext muleContext;

    public DefaultMuleSession(FlowConstruct flowConstruct, MuleContext muleContext) {
        this.flowConstruct = flowConstruct;
        this.muleContext = muleContext;
    }
}
