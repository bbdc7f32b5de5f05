/*
 * Tests StreamingClient subscriptions against a local CRM server. Events published through
 * PushEventRestClient must reach a Received callback in order, each tagged with its replay id.
 * start logs in one basic-auth adapter and shares its session with the push client and, in most
 * tests, as the client's SessionControl. Each test gets its own temporary directory as the file
 * object store behind StreamingObjectStore, which is where automatic replay keeps its position
 * across a client restart. Other tests cover the three replay options, refused replay ids, the
 * 24-hour limit on a stored position and recovery after the session is logged out.
 */
package org.mule.modules.salesforce.streaming;

import static org.junit.jupiter.api.Assertions.assertEquals;
import static org.junit.jupiter.api.Assertions.assertNotEquals;
import static org.junit.jupiter.api.Assertions.assertNotNull;
import static org.junit.jupiter.api.Assertions.assertThrows;

import java.io.Serializable;
import java.nio.file.Path;
import java.util.ArrayList;
import java.util.Arrays;
import java.util.HashMap;
import java.util.List;
import java.util.Map;
import java.util.concurrent.BlockingQueue;
import java.util.concurrent.LinkedBlockingQueue;
import java.util.concurrent.TimeUnit;

import org.example.connectors.stubs.CrmStandInServer;
import org.junit.jupiter.api.AfterAll;
import org.junit.jupiter.api.BeforeAll;
import org.junit.jupiter.api.Test;
import org.junit.jupiter.api.io.TempDir;
import org.mule.DefaultMuleContext;
import org.mule.api.callback.SourceCallback;
import org.mule.api.store.ObjectStore;
import org.mule.modules.salesforce.config.SubscribeParams;
import org.mule.modules.salesforce.exception.SalesforceException;
import org.mule.modules.salesforce.generated.connectivity.CachedSalesforceBasicAuthConfigSalesforceConnectorAdapter;
import org.mule.modules.salesforce.generated.connectivity.ConnectionManagementCachedBasicConfigSalesforceConnectorConnectionKey;
import org.mule.modules.salesforce.streaming.generic.GenericStreamingEvent;
import org.mule.modules.salesforce.streaming.generic.PushEventRestClient;
import org.mule.modules.salesforce.streaming.generic.ReplayOption;
import org.mule.util.store.FileObjectStoreManager;

class StreamingClientTest {

    private static final String USER = "eve@example.com";

    static CrmStandInServer crm;
    /**
     * Shared login whose session id both publishes and subscribes, so all events are pushed and
     * read as the same user.
     */
    static CachedSalesforceBasicAuthConfigSalesforceConnectorAdapter session;
    static PushEventRestClient push;

    @BeforeAll
    static void start() throws Exception {
        crm = new CrmStandInServer(0);
        crm.addUser(USER, "pw", "TOK");
        crm.start();
        session = connect();
        push = new PushEventRestClient(null, null, null, null, null, null, "47.0", crm.getBaseUrl());
        // The push client authenticates with the shared session, which
        // refusedSessionIsRecreatedAndTheChannelSubscribedAgain therefore never logs out.
        push.setSessionId(session.getSessionId());
    }

    @AfterAll
    static void stop() throws Exception {
        crm.stop();
    }

    /**
     * Each call logs in afresh with the password, so a test can log its own adapter out without
     * breaking the shared session.
     */
    private static CachedSalesforceBasicAuthConfigSalesforceConnectorAdapter connect() throws Exception {
        CachedSalesforceBasicAuthConfigSalesforceConnectorAdapter adapter = new CachedSalesforceBasicAuthConfigSalesforceConnectorAdapter();
        adapter.connect(new ConnectionManagementCachedBasicConfigSalesforceConnectorConnectionKey(
                USER, "pw", "TOK", crm.getSoapUrl("47.0"), null, null));
        return adapter;
    }

    /** Records what a subscription hands on as "payload@replayId". */
    static final class Received implements SourceCallback {
        /**
         * A blocking queue lets take wait for events that process adds.
         */
        final BlockingQueue<String> events = new LinkedBlockingQueue<>();

        @Override
        public Object process() {
            return null;
        }

        @Override
        public Object process(Object payload) {
            // Delegates with an empty map, so the replay id part of the record reads "null".
            return process(payload, new HashMap<String, Object>());
        }

        @Override
        public Object process(Object payload, Map<String, Object> properties) {
            // Payload "a" with replayId 1 is recorded as "a@1"; string concatenation turns a
            // missing replayId into "null".
            events.add(payload + "@" + properties.get("replayId"));
            return payload;
        }

        /**
         * Waits up to 20 seconds for each of count events; a timeout fails with the events taken
         * so far, and any extra events stay queued for the next call.
         */
        List<String> take(int count) throws InterruptedException {
            List<String> taken = new ArrayList<>();
            for (int i = 0; i < count; i++) {
                String event = events.poll(20, TimeUnit.SECONDS);
                assertNotNull(event, "received so far: " + taken);
                taken.add(event);
            }
            return taken;
        }
    }

    private static DefaultMuleContext context(Path store) {
        DefaultMuleContext context = new DefaultMuleContext();
        // Two clients built on the same directory see the same stored replay positions, which the
        // restart test relies on.
        context.setObjectStoreManager(new FileObjectStoreManager(store.toFile()));
        return context;
    }

    private static StreamingClient client(Path store, SessionControl sessionControl) {
        // The SessionControl supplies the session id; AbstractConfig implements it, so a connected
        // adapter can be passed straight in.
        return new StreamingClient(new BayeuxParameters(crm.getBaseUrl(), 47.0, USER, null), sessionControl,
                new StreamingObjectStore(context(store)));
    }

    private static SubscribeParams params(String channel, Received callback, String replayId, ReplayOption option, boolean automatic) {
        return new SubscribeParams(channel, callback, replayId, option, automatic, USER, null);
    }

    private static void publish(String channelId, String... payloads) throws SalesforceException {
        List<GenericStreamingEvent> events = new ArrayList<>();
        for (String payload : payloads) {
            GenericStreamingEvent event = new GenericStreamingEvent();
            event.setPayload(payload);
            events.add(event);
        }
        // One result is expected per payload; an unknown channel makes pushGenericEvents throw
        // SalesforceException instead.
        assertEquals(payloads.length, push.pushGenericEvents(events, channelId).size());
    }

    @Test
    void automaticReplayResumesAfterARestartWithTheEventsMissedWhileStopped(@TempDir Path store) throws Exception {
        String channelId = crm.addStreamingChannel("/u/RoundTrip");
        Received first = new Received();
        StreamingClient client = client(store, session);
        // With nothing stored yet and ONLY_NEW, the subscription starts from -1.
        assertEquals(-1, client.subscribe(params("/u/RoundTrip", first, null, ReplayOption.ONLY_NEW, true)).getReplayFrom());
        publish(channelId, "a", "b", "c");
        // Replay ids on this new channel run 1, 2, 3 in publish order.
        assertEquals(Arrays.asList("a@1", "b@2", "c@3"), first.take(3));
        client.stop();

        // d and e are published while no client is subscribed.
        publish(channelId, "d", "e");
        Received second = new Received();
        client = client(store, session);
        // The new client reads the same store, finds position 3 and starts after it, so it gets
        // the missed d@4 and e@5 and then the live f@6.
        assertEquals(3, client.subscribe(params("/u/RoundTrip", second, null, ReplayOption.ONLY_NEW, true)).getReplayFrom());
        publish(channelId, "f");
        assertEquals(Arrays.asList("d@4", "e@5", "f@6"), second.take(3));
        client.stop();
    }

    @Test
    void replayOptionsChooseWhereASubscriptionStarts(@TempDir Path store) throws Exception {
        String channelId = crm.addStreamingChannel("/u/Options");
        // a and b exist before any subscription, so only the replay option decides whether they
        // are delivered.
        publish(channelId, "a", "b");
        Received all = new Received();
        Received onlyNew = new Received();
        Received fromOne = new Received();
        // Each client has its own store directory, so no stored position is shared between them.
        List<StreamingClient> clients = Arrays.asList(client(store.resolve("1"), session), client(store.resolve("2"), session),
                client(store.resolve("3"), session));
        clients.get(0).subscribe(params("/u/Options", all, null, ReplayOption.ALL, false));
        clients.get(1).subscribe(params("/u/Options", onlyNew, null, ReplayOption.ONLY_NEW, false));
        clients.get(2).subscribe(params("/u/Options", fromOne, "1", ReplayOption.FROM_REPLAY_ID, false));
        publish(channelId, "c");
        // ALL replays the retained a and b and then c; ONLY_NEW gets only c; FROM_REPLAY_ID "1"
        // starts after id 1, so b@2 and c@3.
        assertEquals(Arrays.asList("a@1", "b@2", "c@3"), all.take(3));
        assertEquals(Arrays.asList("c@3"), onlyNew.take(1));
        assertEquals(Arrays.asList("b@2", "c@3"), fromOne.take(2));
        for (StreamingClient client : clients) {
            client.stop();
        }
    }

    @Test
    void invalidReplayIdIsRefused(@TempDir Path store) {
        StreamingClient client = client(store, session);
        // A non-numeric id ("latest") and a negative one ("-3") are both refused for
        // FROM_REPLAY_ID.
        assertThrows(SalesforceException.class,
                () -> client.subscribe(params("/u/Any", new Received(), "latest", ReplayOption.FROM_REPLAY_ID, false)));
        assertThrows(SalesforceException.class,
                () -> client.subscribe(params("/u/Any", new Received(), "-3", ReplayOption.FROM_REPLAY_ID, false)));
    }

    @Test
    void storedPositionCountsOnlyWithin24Hours(@TempDir Path store) throws Exception {
        DefaultMuleContext context = context(store);
        StreamingObjectStore objectStore = new StreamingObjectStore(context);
        objectStore.addReplayData("k", "7", StreamingEventStatus.PROCESSED);
        // A PROCESSED entry for 7 resumes from 7; -2 is the fallback when no usable entry exists.
        assertEquals(7, objectStore.getStartReplayId("k", -2L));
        objectStore.addReplayData("k", "7", StreamingEventStatus.UNPROCESSED);
        // The same id marked UNPROCESSED resumes from 6, so event 7 is delivered again.
        assertEquals(6, objectStore.getStartReplayId("k", -2L));

        // Opens the same underlying store by name so the entry can be rewritten directly.
        ObjectStore<Serializable> stored = context.getObjectStoreManager().getObjectStore("StreamingObjectStore", true);
        HashMap<String, String> entry = new HashMap<>(objectStore.getReplayIdDetails("k"));
        // 86400000 ms is 24 hours; the further 1000 ms puts the timestamp just past the limit.
        entry.put("eventTimestamp", Long.toString(System.currentTimeMillis() - 86400000L - 1000));
        // The old entry is removed before storing because a Mule object store refuses to store a
        // key it already holds.
        stored.remove("k");
        stored.store("k", entry);
        // The expired entry is ignored and the -2 fallback comes back.
        assertEquals(-2, objectStore.getStartReplayId("k", -2L));
    }

    @Test
    void pushToAnUnknownChannelIsRefused() {
        // This channel id was never created through addStreamingChannel, so the push is refused.
        assertThrows(SalesforceException.class, () -> publish("0M6000000000999AAA", "lost"));
    }

    @Test
    void refusedSessionIsRecreatedAndTheChannelSubscribedAgain(@TempDir Path store) throws Exception {
        String channelId = crm.addStreamingChannel("/u/Session");
        // A separate login, so logging it out does not touch the shared session used for
        // publishing.
        CachedSalesforceBasicAuthConfigSalesforceConnectorAdapter own = connect();
        String firstSession = own.getSessionId();
        Received received = new Received();
        StreamingClient client = client(store, own);
        client.subscribe(params("/u/Session", received, null, ReplayOption.ONLY_NEW, false));
        publish(channelId, "a");
        assertEquals(Arrays.asList("a@1"), received.take(1));

        // Ends the client's session on the server while the subscription is still open.
        own.getPartnerConnection().logout();
        publish(channelId, "b");
        publish(channelId, "c");
        // b and c arrive in order with no gap, so the client got a new session through
        // recreateSession and subscribed again from where it stopped.
        assertEquals(Arrays.asList("b@2", "c@3"), received.take(2));
        publish(channelId, "d");
        assertEquals(Arrays.asList("d@4"), received.take(1));
        // The adapter now holds a different session id, which the client's recovery installed.
        assertNotEquals(firstSession, own.getSessionId());
        client.stop();
    }
}
