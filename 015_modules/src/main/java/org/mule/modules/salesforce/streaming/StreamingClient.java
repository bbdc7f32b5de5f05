package org.mule.modules.salesforce.streaming;

import java.util.Map;
import java.util.concurrent.CompletableFuture;
import java.util.concurrent.ConcurrentHashMap;
import java.util.concurrent.ConcurrentMap;
import java.util.concurrent.TimeUnit;

import org.cometd.bayeux.Channel;
import org.cometd.bayeux.Message;
import org.cometd.bayeux.client.ClientSessionChannel;
import org.cometd.client.BayeuxClient;
import org.cometd.client.transport.LongPollingTransport;
import org.eclipse.jetty.client.HttpClient;
import org.eclipse.jetty.client.api.Request;
import org.mule.modules.salesforce.config.SubscribeParams;
import org.mule.modules.salesforce.exception.SalesforceException;
import org.mule.modules.salesforce.streaming.generic.ReplayOption;
import org.mule.modules.salesforce.validator.dto.ReplayOptionsValidator;
import org.slf4j.Logger;
import org.slf4j.LoggerFactory;

/**
 * Subscribes to streaming channels with replay over one CometD long-polling connection, signed in
 * with the session of a {@link SessionControl}. When the service refuses the session (401/403), the
 * session is recreated and every channel is subscribed again, replaying from the last event received.
 */
public class StreamingClient {

    private static final Logger logger = LoggerFactory.getLogger(StreamingClient.class);

    private final BayeuxParameters bayeuxParameters;
    private final SessionControl sessionControl;
    private final StreamingObjectStore objectStore;
    private final ConcurrentMap<String, Long> replayMap = new ConcurrentHashMap<String, Long>();
    private final Map<String, SalesforceBayeuxMessageListener> listeners = new ConcurrentHashMap<String, SalesforceBayeuxMessageListener>();
    private final HttpClient httpClient = new HttpClient();
    private volatile BayeuxClient bayeuxClient;
    private volatile boolean forceResubscribe;
    private volatile boolean stopped;

    public StreamingClient(BayeuxParameters bayeuxParameters, SessionControl sessionControl, StreamingObjectStore objectStore) {
        this.bayeuxParameters = bayeuxParameters;
        this.sessionControl = sessionControl;
        this.objectStore = objectStore;
    }

    /**
     * True while the client resubscribes after a session was recreated; events received
     * meanwhile are dropped by the replay extension.
     */
    boolean isForceResubscribe() {
        return forceResubscribe;
    }

    /**
     * Subscribes the params' callback to its topic. With replay, the start is the given replay id
     * (FROM_REPLAY_ID) or the option's value; with automatic replay, the position stored for the
     * username and topic wins while it is recent.
     */
    public synchronized TopicSubscription subscribe(SubscribeParams params) throws SalesforceException {
        final String topic = params.getTopic();
        long replayFrom = ReplayOption.ONLY_NEW.getValue();
        SalesforceBayeuxMessageListener listener;
        if (params.isWithReplay()) {
            Long initial = params.getReplayOption() == ReplayOption.FROM_REPLAY_ID
                    ? ReplayOptionsValidator.validateReplayId(params.getReplayId()) : params.getReplayOption().getValue();
            // The key is the one SalesforceBayeuxReplayMessageListener writes: username + channel.
            replayFrom = params.isAutomaticReplay() ? objectStore.getStartReplayId(params.getUsername() + topic, initial) : initial;
            replayMap.put(topic, replayFrom);
            listener = new SalesforceBayeuxReplayMessageListener(params.getCallback(), objectStore, params.getUsername());
        } else {
            listener = new SalesforceBayeuxMessageListener(params.getCallback());
        }
        if (bayeuxClient == null) {
            try {
                httpClient.start();
            } catch (Exception e) {
                throw new SalesforceException("Unable to start the streaming HTTP client", e);
            }
            bayeuxClient = connect();
        }
        subscribe(bayeuxClient, topic, listener);
        listeners.put(topic, listener);
        final long start = replayFrom;
        return new TopicSubscription() {
            @Override
            public long getReplayFrom() {
                return start;
            }

            @Override
            public String getTopic() {
                return topic;
            }

            @Override
            public void cancel() {
                listeners.remove(topic);
                replayMap.remove(topic);
                bayeuxClient.getChannel(topic).unsubscribe();
            }
        };
    }

    /**
     * Disconnects from the service once the event being handed on (if any) is done, so that its
     * status is stored; received positions stay in the object store.
     */
    public synchronized void stop() throws Exception {
        stopped = true;
        if (bayeuxClient != null) {
            bayeuxClient.disconnect();
            bayeuxClient.waitFor(replyTimeout(), BayeuxClient.State.DISCONNECTED);
        }
        for (SalesforceBayeuxMessageListener listener : listeners.values()) {
            synchronized (listener) {
                // SalesforceBayeuxMessageListener.onMessage holds this lock while it hands an event on.
            }
        }
        httpClient.stop();
    }

    /** Handshakes a new CometD client; a refused session is recreated once. */
    private BayeuxClient connect() throws SalesforceException {
        for (boolean recreated = false; ; recreated = true) {
            final BayeuxClient client = new BayeuxClient(bayeuxParameters.getEndpoint().toString(),
                    new LongPollingTransport(bayeuxParameters.getLongPollingOptions(), httpClient) {
                        @Override
                        protected void customize(Request request) {
                            request.header("Authorization", "OAuth " + sessionControl.getSessionId());
                        }
                    });
            client.addExtension(new SalesforceReplayExtension(replayMap, this));
            final CompletableFuture<Message> reply = new CompletableFuture<Message>();
            client.handshake(new ClientSessionChannel.MessageListener() {
                @Override
                public void onMessage(ClientSessionChannel channel, Message message) {
                    if (!message.isSuccessful()) {
                        client.disconnect();
                    }
                    reply.complete(message);
                }
            });
            Message handshake = await(reply);
            if (handshake.isSuccessful()) {
                client.getChannel(Channel.META_CONNECT).addListener(new ClientSessionChannel.MessageListener() {
                    @Override
                    public void onMessage(ClientSessionChannel channel, Message message) {
                        if (!message.isSuccessful() && isAuthFailure(message)) {
                            client.disconnect();
                            new Thread(() -> resubscribe(client), "streaming-resubscribe").start();
                        }
                    }
                });
                return client;
            }
            if (recreated || !isAuthFailure(handshake)) {
                throw new SalesforceException("Streaming handshake failed: " + handshake);
            }
            recreateSession();
        }
    }

    private void subscribe(BayeuxClient client, String topic, SalesforceBayeuxMessageListener listener) throws SalesforceException {
        final CompletableFuture<Message> reply = new CompletableFuture<Message>();
        client.getChannel(topic).subscribe(listener, new ClientSessionChannel.MessageListener() {
            @Override
            public void onMessage(ClientSessionChannel channel, Message message) {
                reply.complete(message);
            }
        });
        Message message = await(reply);
        if (!message.isSuccessful()) {
            throw new SalesforceException("Subscription to " + topic + " failed: " + message);
        }
    }

    /**
     * After the service refused the session of a connected client: recreates the session, connects
     * again and subscribes every topic, replaying from the last event received on it.
     */
    private void resubscribe(BayeuxClient failed) {
        synchronized (this) {
            if (stopped || failed != bayeuxClient || forceResubscribe) {
                return;
            }
            forceResubscribe = true;
        }
        try {
            recreateSession();
            BayeuxClient client = connect();
            synchronized (this) {
                bayeuxClient = client;
                forceResubscribe = false;
            }
            for (Map.Entry<String, SalesforceBayeuxMessageListener> entry : listeners.entrySet()) {
                subscribe(client, entry.getKey(), entry.getValue());
            }
        } catch (SalesforceException e) {
            logger.error("Unable to subscribe again after the session was refused", e);
        }
    }

    private void recreateSession() throws SalesforceException {
        try {
            sessionControl.recreateSession();
        } catch (org.mule.api.ConnectionException e) {
            throw new SalesforceException("Unable to recreate the session", e);
        }
    }

    private static boolean isAuthFailure(Message message) {
        Object failure = message.get("failure");
        Object code = failure instanceof Map ? ((Map<?, ?>) failure).get("httpCode") : null;
        String error = String.valueOf(code != null ? code : message.get(Message.ERROR_FIELD));
        return error.startsWith("401") || error.startsWith("403");
    }

    private Message await(CompletableFuture<Message> reply) throws SalesforceException {
        try {
            return reply.get(replyTimeout(), TimeUnit.MILLISECONDS);
        } catch (Exception e) {
            throw new SalesforceException("No reply from the streaming endpoint " + bayeuxParameters.getEndpoint(), e);
        }
    }

    /** Every request times out after the network delay, so a reply or a failure comes within it. */
    private long replyTimeout() {
        return 2L * ((Number) bayeuxParameters.getLongPollingOptions().get("maxNetworkDelay")).longValue();
    }
}
