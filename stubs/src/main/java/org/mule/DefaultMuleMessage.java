/* Stand-in for the ESB host API (not available here): a message with a payload and properties. */
package org.mule;

import java.util.HashMap;
import java.util.Map;
import org.mule.api.MuleContext;
import org.mule.api.MuleMessage;

public class DefaultMuleMessage implements MuleMessage {

    private Object payload;
    private final Map<String, Object> properties = new HashMap<String, Object>();
    private final MuleContext muleContext;

    public DefaultMuleMessage(Object payload, MuleContext muleContext) {
        this.payload = payload;
        this.muleContext = muleContext;
    }

    /** The properties are copied; the two maps between are not kept. */
    public DefaultMuleMessage(Object payload, Map<String, Object> properties, Map<String, Object> inboundProperties,
                              Map<String, Object> attachments, MuleContext muleContext) {
        this(payload, muleContext);
        if (properties != null) {
            this.properties.putAll(properties);
        }
    }

    @Override
    public Object getPayload() {
        return payload;
    }

    @Override
    public void setPayload(Object payload) {
        this.payload = payload;
    }
}
