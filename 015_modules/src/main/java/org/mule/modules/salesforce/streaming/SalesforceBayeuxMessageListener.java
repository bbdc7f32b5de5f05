/*
 * Receives CometD events and passes each one to the callback. A payload with a non-null sobject
 * goes through processSObject; any other payload is cast to HashMapMessage and its payload field
 * goes through processHashMapMessage. properties builds the property map in both cases.
 */
package org.mule.modules.salesforce.streaming;

import java.util.HashMap;
import java.util.Map;

import org.cometd.bayeux.Message;
import org.cometd.bayeux.client.ClientSessionChannel;
import org.cometd.common.HashMapMessage;
import org.mule.api.callback.SourceCallback;
import org.slf4j.Logger;
import org.slf4j.LoggerFactory;

/**
 * Hands each received streaming event to the source callback: the record of a topic event
 * (data.sobject), else the event's payload, with the channel and the event's fields (replayId,
 * createdDate, ...) as properties. Events are handed on one at a time.
 */
public class SalesforceBayeuxMessageListener implements ClientSessionChannel.MessageListener {

    private static final Logger logger = LoggerFactory.getLogger(SalesforceBayeuxMessageListener.class);

    /**
     * Receives every event this listener takes in.
     */
    protected final SourceCallback callback;

    public SalesforceBayeuxMessageListener(SourceCallback callback) {
        this.callback = callback;
    }

    @Override
    public synchronized void onMessage(ClientSessionChannel channel, Message message) {
        try {
            Map<String, Object> data = message.getDataAsMap();
            // Example: data {event: {replayId: 5}, sobject: {...}} on /topic/X hands the sobject
            // map on with {replayId: 5, channel: /topic/X}.
            if (data != null && data.get("sobject") != null) {
                processSObject((Map) data.get("sobject"), properties(message));
            } else {
                processHashMapMessage((HashMapMessage) message);
            }
        } catch (Exception e) {
            // A failure in the cast or the callback is logged with the channel and the event is
            // dropped, so it is never rethrown into the client.
            logger.error("Streaming event on " + message.getChannel() + " was not processed", e);
        }
    }

    public void processSObject(Map sobject, Map<String, Object> props) throws Exception {
        callback.process(sobject, props);
    }

    public void processHashMapMessage(HashMapMessage hashMapMessage) throws Exception {
        Map<String, Object> data = hashMapMessage.getDataAsMap();
        // A message without data passes null as the payload, but still carries the channel
        // property.
        callback.process(data == null ? null : data.get("payload"), properties(hashMapMessage));
    }

    private static Map<String, Object> properties(Message message) {
        Map<String, Object> properties = new HashMap<String, Object>();
        Map<String, Object> data = message.getDataAsMap();
        // Event fields are copied only when data.event is a map.
        if (data != null && data.get("event") instanceof Map) {
            properties.putAll((Map<String, Object>) data.get("event"));
        }
        // The channel is put last, so it replaces any event field that is also named channel.
        properties.put("channel", message.getChannel());
        return properties;
    }
}
