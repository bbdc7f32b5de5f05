package org.mule.modules.salesforce.streaming;

/**
 * Subscribes to streaming channels with replay.
 * The subscription itself comes with the streaming issue.
 */
public class StreamingClient {

    private volatile boolean forceResubscribe;

    /**
     * True while the client resubscribes after a session was recreated; events received
     * meanwhile are dropped by the replay extension.
     */
    boolean isForceResubscribe() {
        return forceResubscribe;
    }
}
