package org.mule.modules.salesforce.streaming;

import java.util.Map;

import org.cometd.common.HashMapMessage;
import org.mule.api.callback.SourceCallback;

/**
 * Hands each received streaming event to the source callback.
 * The dispatch of CometD messages comes with the streaming issue.
 */
public class SalesforceBayeuxMessageListener {

    protected final SourceCallback callback;

    public SalesforceBayeuxMessageListener(SourceCallback callback) {
        this.callback = callback;
    }

    public void processSObject(Map sobject, Map<String, Object> props) throws Exception {
        throw new UnsupportedOperationException("Streaming events are not dispatched yet");
    }

    public void processHashMapMessage(HashMapMessage hashMapMessage) throws Exception {
        throw new UnsupportedOperationException("Streaming events are not dispatched yet");
    }
}
