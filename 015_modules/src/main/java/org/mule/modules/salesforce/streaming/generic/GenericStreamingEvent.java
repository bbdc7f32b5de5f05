package org.mule.modules.salesforce.streaming.generic;

import java.util.List;

/**
 * One event pushed to a generic streaming channel: its payload and the users it goes to (all
 * subscribers when empty). Serialized by Gson as {"payload":..,"userIds":[..]}.
 */
public class GenericStreamingEvent {

    private String payload;
    private List<String> userIds;

    public String getPayload() {
        return payload;
    }

    public void setPayload(String payload) {
        this.payload = payload;
    }

    public List<String> getUserIds() {
        return userIds;
    }

    public void setUserIds(List<String> userIds) {
        this.userIds = userIds;
    }
}
