package org.mule.modules.salesforce.streaming.generic;

import java.util.Map;

/**
 * This class contains the result registered on a sent push event.
 */
public class PushEventResult {

    /** Indicates how many active streaming clients were connected to the topic of the push topic event before the event occurred. */
    private int fanoutCount;
    
    /** Associates user IDs with booleans representing whether they are actively subscribing to the topic of a push topic event.  */
    private Map<String, Boolean> userOnlineStatus;

    public int getFanoutCount() {
        return fanoutCount;
    }

    public void setFanoutCount(int fanoutCount) {
        this.fanoutCount = fanoutCount;
    }

    /**
     * Returns the stored map itself, not a copy, so caller changes show up here. Null until
     * setUserOnlineStatus is called.
     */
    public Map<String, Boolean> getUserOnlineStatus() {
        return userOnlineStatus;
    }

    public void setUserOnlineStatus(Map<String, Boolean> userOnlineStatus) {
        this.userOnlineStatus = userOnlineStatus;
    }
    
}
