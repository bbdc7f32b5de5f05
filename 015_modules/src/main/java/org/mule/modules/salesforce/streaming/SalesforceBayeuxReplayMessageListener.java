/*
 * Wraps the parent listener's delivery with bookkeeping in a StreamingObjectStore. Before handing
 * a message on, it records the message's replay id as UNPROCESSED under a key made from the
 * username and channel. After the parent returns, it records the same id as PROCESSED. If the
 * parent throws, the PROCESSED write is skipped and the UNPROCESSED entry remains.
 */
package org.mule.modules.salesforce.streaming;

import java.util.HashMap;
import java.util.Map;

import org.cometd.common.HashMapMessage;
import org.mule.api.callback.SourceCallback;

public class SalesforceBayeuxReplayMessageListener extends SalesforceBayeuxMessageListener {

    private static final String REPLAY_ID = "replayId";
    private static final String CHANNEL = "channel";
    private static final String DATA = "data";
    private static final String EVENT = "event";

    private final StreamingObjectStore objectStore;
    private final String username;

    public SalesforceBayeuxReplayMessageListener(SourceCallback callback, StreamingObjectStore objectStore, String username) {
        super(callback);
        this.objectStore = objectStore;
        this.username = username;
    }

    @Override
    public void processSObject(Map sobject, Map<String, Object> props) throws Exception {
        // For this path the channel and replay id come from props, and the replay id must be a
        // Long for the casts to succeed.
        String key = createKey((String) props.get(CHANNEL));
        objectStore.addReplayData(key, Long.toString((Long) props.get(REPLAY_ID)), StreamingEventStatus.UNPROCESSED);

        super.processSObject(sobject, props);

        // This write runs only after super.processSObject completes without an exception.
        objectStore.addReplayData(key, Long.toString((Long) props.get(REPLAY_ID)), StreamingEventStatus.PROCESSED);
    }

    @Override
    public void processHashMapMessage(HashMapMessage hashMapMessage) throws Exception {
        String key = createKey((String) hashMapMessage.get(CHANNEL));

        // For raw messages the replay id is nested at data.event.replayId, so both maps must be
        // present.
        Map data = (HashMap) hashMapMessage.get(DATA);
        Map event = (Map) data.get(EVENT);

        String replayId = Long.toString((Long) event.get(REPLAY_ID));

        objectStore.addReplayData(key, replayId, StreamingEventStatus.UNPROCESSED);
        super.processHashMapMessage(hashMapMessage);
        objectStore.addReplayData(key, replayId, StreamingEventStatus.PROCESSED);
    }

    /**
     * Concatenates with no separator, so "user1" and "/topic/A" give the key "user1/topic/A".
     */
    private String createKey(String channelName) {
        return username + channelName;
    }
}
