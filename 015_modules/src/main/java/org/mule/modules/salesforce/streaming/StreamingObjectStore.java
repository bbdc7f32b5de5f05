package org.mule.modules.salesforce.streaming;

import java.io.Serializable;
import java.util.HashMap;
import java.util.List;
import java.util.Map;

import org.jetbrains.annotations.NotNull;
import org.mule.api.MuleContext;
import org.mule.api.store.ObjectDoesNotExistException;
import org.mule.api.store.ObjectStore;
import org.mule.api.store.ObjectStoreException;
import org.mule.util.store.ObjectStorePartition;
import org.slf4j.Logger;
import org.slf4j.LoggerFactory;

/**
 * Handles storage of "last received event" data for persisting streaming status between app restarts.
 */
public class StreamingObjectStore {

    private static final Logger logger = LoggerFactory.getLogger(StreamingObjectStore.class);

    private static final String EVENT_STATUS = "eventStatus";
    private static final String EVENT_TIMESTAMP = "eventTimestamp";
    private static final String REPLAY_ID = "replayId";

    /**
     * Cleanup drops entries older than this. It equals the replay window below, so a removed entry
     * would have fallen back to initialReplayId anyway.
     */
    static final long OBJECT_STORE_REPLAY_ENTRY_LIFETIME = 86400000L; // 24 hours, used for cleanup of old entries in OS
    private static final long SALESFORCE_MSG_CACHE_LIFETIME = 86400000L; // 24 hours

    private static final String STREAMING_OBJECT_STORE = "StreamingObjectStore";
    private final ObjectStore<Serializable> objectStore;

    /**
     * Gets the object store to work with from the object store manager of the Mule context.
     *
     * @param muleContext MuleContext, required for retrieval of object store.
     */
    public StreamingObjectStore(final MuleContext muleContext) {
        // The true flag asks for a persistent store, which lets replay positions survive app
        // restarts.
        objectStore = muleContext.getObjectStoreManager().getObjectStore(STREAMING_OBJECT_STORE, true);
    }

    /**
     * Get correct replay position for the streaming event identified by requested key.
     *
     * @param entryKey Key of the entry to retrieve from object store.
     * @param initialReplayId Replay ID which was provided by user initially, used as fallback.
     * @return Replay ID from which the event streaming should start.
     */
    public long getStartReplayId(@NotNull final String entryKey, @NotNull final Long initialReplayId) {

        logger.debug("Retrieving replayId.");

        Map<String, String> entry;
        // Every access locks the store instance, so a read never interleaves with the
        // remove-then-store in addReplayData.
        synchronized (objectStore) {
            try {
                // A missing key surfaces as ObjectDoesNotExistException, a subclass of
                // ObjectStoreException, so it also falls back to initialReplayId.
                entry = (Map<String, String>) objectStore.retrieve(entryKey);
            } catch (ObjectStoreException e) {
                logger.warn("Streaming entry with key: " + entryKey + " could not be retrieved. Replaying based on selected replay option.", e);
                return initialReplayId;
            }
        }

        if (entry == null) {
            logger.warn("Streaming entry with key: " + entryKey + " could not be retrieved. Replaying based on selected replay option.");
            return initialReplayId;
        }

        // Retrieve the timestamp first
        String lastEventTimestamp = entry.get(EVENT_TIMESTAMP);
        // Without a timestamp the entry's age cannot be judged, so the stored replay ID is not
        // used.
        if (lastEventTimestamp == null) {
            logger.error("Timestamp for the last processed event is missing. Replaying based on selected replay option.");
            return initialReplayId;
        }

        return getReplayIdForDurabilityTimeFrame(initialReplayId, entry, lastEventTimestamp);
    }

    /**
     * Get all information for the streaming event identified by requested key.
     *
     * @param entryKey Key of the entry to retrieve from object store.
     */
    public Map<String, String> getReplayIdDetails(String entryKey) {

        logger.debug("Retrieving replayId.");

        Map<String, String> entry = null;
        synchronized (objectStore) {
            try {
                entry = (Map<String, String>) objectStore.retrieve(entryKey);
            } catch (ObjectStoreException e) {
                logger.warn("Streaming entry with key: " + entryKey + " could not be retrieved. Replaying based on selected replay option.", e);
            }
        }
        // Null when the key is absent or retrieval fails; callers must handle null.
        return entry;
    }

    /**
     * Adds replay id information (replayid, timestamp and status) to object store.
     *
     * @param replayId Replay ID of the event streaming which needs to be stored.
     * @throws ObjectStoreException When an object store operation fails.
     */
    public void addReplayData(final String key, final String replayId, final StreamingEventStatus status) throws ObjectStoreException {

        logger.trace(String.format("Adding replay information for %s: replayId %s, status: %s.", key, replayId, status.toString()));

        boolean exists = false;

        HashMap<String, String> replayEntry;

        synchronized (objectStore) {
            try {
                // Only a missing key creates a fresh entry. Any other ObjectStoreException
                // propagates and nothing is written.
                replayEntry = (HashMap<String, String>) objectStore.retrieve(key);
                exists = true;
            } catch (ObjectDoesNotExistException e) {
                logger.info("Entry with key: " + key + " does not exist in object store. The entry will be created.", e);
                replayEntry = new HashMap<String, String>();
            }

            replayEntry.put(REPLAY_ID, replayId);
            replayEntry.put(EVENT_STATUS, status.toString());
            // The timestamp is reset on every write, so both 24-hour windows count from the latest
            // update, not the first.
            replayEntry.put(EVENT_TIMESTAMP, Long.toString(System.currentTimeMillis()));

            // Mule's store rejects a key that already exists, so the old entry is removed before
            // the updated one is stored.
            if (exists) {
                objectStore.remove(key);
            }

            objectStore.store(key, replayEntry);
        }
    }

    public void cleanup() throws ObjectStoreException {

        logger.debug("Cleanup of replay records for messages too old to be replayed from Salesforce.");

        // allKeys exists only on ObjectStorePartition; for any other store type cleanup does
        // nothing.
        if (objectStore instanceof ObjectStorePartition) {

            synchronized (objectStore) {

                List<Serializable> keys = ((ObjectStorePartition) objectStore).allKeys();

                for (Serializable key : keys) {
                    // Entries with non-String keys, non-Map values or no timestamp are left in
                    // place.
                    if (key instanceof String) {

                        Serializable entry = objectStore.retrieve(key);
                        if (entry instanceof Map) {
                            String timestamp = ((Map<String, String>) entry).get(EVENT_TIMESTAMP);

                            if (timestamp != null) {
                                // Example: an entry written 86400001 ms ago exceeds the lifetime
                                // and is removed; one exactly 86400000 ms old stays. A non-numeric
                                // timestamp throws NumberFormatException out of cleanup.
                                long entryLifetime = System.currentTimeMillis() - Long.valueOf(timestamp);
                                if (entryLifetime > OBJECT_STORE_REPLAY_ENTRY_LIFETIME) {
                                    logger.info("Removing old entry: " + entry.toString());
                                    objectStore.remove(key);
                                }
                            }
                        }
                    }
                }
            }
        }
    }

    /**
     * Only strictly under 24 hours counts as active. A non-numeric timestamp throws
     * NumberFormatException.
     */
    private boolean isDurabilityTimeFrameStillActive(String lastEventTimestamp) {
        long lastTime = Long.parseLong(lastEventTimestamp);
        return (System.currentTimeMillis() - lastTime) < SALESFORCE_MSG_CACHE_LIFETIME;
    }

    /**
     * Falls back to initialReplayId when the last write is 24 hours old or more, or the replay ID
     * is missing.
     */
    private long getReplayIdForDurabilityTimeFrame(Long initialReplayId, Map<String, String> entry, String lastEventTimestamp) {

        if (isDurabilityTimeFrameStillActive(lastEventTimestamp)) {

            // Retrieve the replayId if the timestamp was recent enough
            String lastReplayId = entry.get(REPLAY_ID);
            if (lastReplayId == null) {
                logger.error("Replay id for the last processed event is missing. Replaying based on selected replay option.");
                return initialReplayId;
            }

            long resultReplayId = Long.parseLong(lastReplayId);

            // Example: stored replay ID 500 with status PROCESSED resumes at 500. Any other status
            // returns 499.
            if (StreamingEventStatus.PROCESSED.toString().equals(entry.get(EVENT_STATUS))) {
                return resultReplayId;
            }

            // If last event was not processed, step back one so it gets replayed
            return resultReplayId - 1;
        }

        // Return initialReplayId in case the replayId is outside of the Salesforce pub-sub durability time frame.
        return initialReplayId;
    }
}
