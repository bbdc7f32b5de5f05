/*
 * Holds a streaming event's payload and user IDs as untyped Objects, exposed through plain getters
 * and setters that store and return the values as given.
 */
package org.mule.modules.salesforce.streaming.generic.generated.holders;

import java.util.List;

public class GenericStreamingEventExpressionHolder {

    protected Object payload;
    protected String _payloadType;
    protected Object userIds;
    protected List<String> _userIdsType;

    public void setPayload(Object value) {
        this.payload = value;
    }

    public Object getPayload() {
        return payload;
    }

    public void setUserIds(Object value) {
        this.userIds = value;
    }

    public Object getUserIds() {
        return userIds;
    }

}
