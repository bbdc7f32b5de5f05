/*
 * CometD client extension that negotiates replay support and tracks the latest replay id per
 * channel in a shared map. The outgoing handshake advertises replay. The handshake reply sets the
 * supported flag. Received events then store their data.event.replayId by channel. Later subscribe
 * messages carry the whole map in their ext. Ids are recorded or sent only once a handshake reply
 * has set supported.
 */
package org.mule.modules.salesforce.streaming;

import java.util.Map;
import java.util.concurrent.ConcurrentMap;
import java.util.concurrent.atomic.AtomicBoolean;

import org.cometd.bayeux.Channel;
import org.cometd.bayeux.Message;
import org.cometd.bayeux.client.ClientSession;
import org.slf4j.Logger;
import org.slf4j.LoggerFactory;

public class SalesforceReplayExtension extends ClientSession.Extension.Adapter {

  private static final Logger logger = LoggerFactory.getLogger(SalesforceReplayExtension.class);
  private static final String EXTENSION_NAME = "replay";
  private static final String DATA = "data";
  private static final String EVENT = "event";
  private static final String REPLAY_ID = "replayId";

  private ConcurrentMap<String, Long> dataMap;
  private StreamingClient client;
  private final AtomicBoolean supported = new AtomicBoolean();

  SalesforceReplayExtension(ConcurrentMap<String, Long> dataMap, StreamingClient client) {
    this.dataMap = dataMap;
    this.client = client;
  }

  /**
   * Walks nested maps one key at a time and returns null as soon as any level is missing. A
   * non-map value at any level throws ClassCastException.
   */
  private Map<String, Object> getMapFromPath(Map<String, Object> map, String... keys) {

    for (String key : keys) {
      map = map.get(key) != null ? (Map<String, Object>) map.get(key) : null;

      if (map == null) {
        break;
      }
    }

    return map;
  }

  @Override
  public boolean rcv(ClientSession session, Message.Mutable message) {
    Map<String, Object> eventData = getMapFromPath(message, DATA, EVENT);
    Long replayId = eventData != null ? (Long) eventData.get(REPLAY_ID) : null;

    // Messages without a replay id, or received while replay is unsupported, pass through
    // untouched.
    if (supported.get() && replayId != null) {
      try {
        // Returning false makes CometD drop the message, so while the client is absent or forcing
        // a resubscribe, events are neither delivered nor recorded.
        if (client == null || client.isForceResubscribe()) {
          return false;
        } else {
          // Overwrites any earlier id, so each channel keeps only its latest replay id.
          dataMap.put(message.getChannel(), replayId);
          return true;
        }
      } catch (ClassCastException e) {
        logger.error("Exception occurred while processing replay extension.", e);
        return false;
      }
    } else {
      return true;
    }
  }

  @Override
  public boolean rcvMeta(ClientSession session, Message.Mutable message) {
    if (Channel.META_HANDSHAKE.equals(message.getChannel())) {
      Map<String, Object> ext = message.getExt(false);
      // Every handshake reply resets the flag, and only an ext entry replay equal to true enables
      // it.
      supported.set(ext != null && Boolean.TRUE.equals(ext.get(EXTENSION_NAME)));
    }
    return true;
  }

  @Override
  public boolean sendMeta(ClientSession session, Message.Mutable message) {
    if (Channel.META_HANDSHAKE.equals(message.getChannel())) {
      message.getExt(true).put(EXTENSION_NAME, Boolean.TRUE);
    } else if (message.getChannel().equals(Channel.META_SUBSCRIBE)) {
      if (supported.get()) {
        // Puts the shared map itself into the subscribe ext, carrying every channel's latest
        // replay id.
        message.getExt(true).put(EXTENSION_NAME, dataMap);
      }
    }

    return true;
  }
}
