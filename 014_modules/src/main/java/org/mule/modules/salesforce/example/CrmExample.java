package org.mule.modules.salesforce.example;

import java.io.File;
import java.nio.file.Files;
import java.util.ArrayList;
import java.util.Arrays;
import java.util.List;
import java.util.Map;
import java.util.concurrent.CountDownLatch;
import java.util.concurrent.TimeUnit;

import org.mule.DefaultMuleContext;
import org.mule.api.ConnectionException;
import org.mule.api.callback.SourceCallback;
import org.mule.devkit._3._9._8.internal.connection.management.ConnectionManagementConnectionAdapter;
import org.mule.devkit._3._9._8.internal.connection.management.TestableConnection;
import org.mule.modules.salesforce.config.SubscribeParams;
import org.mule.modules.salesforce.generated.connectivity.CachedSalesforceBasicAuthConfigSalesforceConnectorAdapter;
import org.mule.modules.salesforce.generated.connectivity.CachedSalesforceOAuthJWTConfigSalesforceConnectorAdapter;
import org.mule.modules.salesforce.generated.connectivity.CachedSalesforceOAuthSAMLConfigSalesforceConnectorAdapter;
import org.mule.modules.salesforce.generated.connectivity.CachedSalesforceOAuthUserPasswordConfigSalesforceConnectorAdapter;
import org.mule.modules.salesforce.generated.connectivity.ConnectionManagementCachedBasicConfigSalesforceConnectorConnectionKey;
import org.mule.modules.salesforce.generated.connectivity.ConnectionManagementCachedConfigOauthJwtBearerSalesforceConnectorConnectionKey;
import org.mule.modules.salesforce.generated.connectivity.ConnectionManagementCachedConfigOauthSamlBearerSalesforceConnectorConnectionKey;
import org.mule.modules.salesforce.generated.connectivity.ConnectionManagementCachedConfigOauthUserPassSalesforceConnectorConnectionKey;
import org.mule.modules.salesforce.streaming.BayeuxParameters;
import org.mule.modules.salesforce.streaming.StreamingClient;
import org.mule.modules.salesforce.streaming.StreamingObjectStore;
import org.mule.modules.salesforce.streaming.generic.GenericStreamingEvent;
import org.mule.modules.salesforce.streaming.generic.PushEventRestClient;
import org.mule.modules.salesforce.streaming.generic.PushEventResult;
import org.mule.modules.salesforce.streaming.generic.ReplayOption;
import org.mule.util.store.FileObjectStoreManager;

/**
 * Runs the connector's parts against a CRM service (the stand-in's demo data by default):
 * {@code CrmExample <base url> <keystore> <keystore password>}.
 */
public final class CrmExample {

    private static final String USER = "demo@example.com";
    private static final String PASSWORD = "demo-pass";
    private static final String TOKEN = "DEMOTOKEN";
    private static final String CLIENT_ID = "demo-client";
    private static final String CHANNEL = "/u/Notifications";

    private CrmExample() {
    }

    public static void main(String[] args) throws Exception {
        String baseUrl = args.length > 0 ? args[0] : "http://127.0.0.1:8090";
        String keyStore = args.length > 1 ? args[1] : "crm-example.p12";
        String storePassword = args.length > 2 ? args[2] : "changeit";
        connect(baseUrl, keyStore, storePassword);
        stream(baseUrl, Files.createTempDirectory("crm-replay").toFile());
    }

    /**
     * For each connection strategy: builds the key, connects, prints the connection id, tests and
     * disconnects. Then shows the code of a refused login.
     */
    static void connect(String baseUrl, String keyStore, String storePassword) throws ConnectionException {
        String soapUrl = baseUrl + "/services/Soap/u/47.0";
        String tokenUrl = baseUrl + "/services/oauth2/token";
        run("basic", new CachedSalesforceBasicAuthConfigSalesforceConnectorAdapter(),
                new ConnectionManagementCachedBasicConfigSalesforceConnectorConnectionKey(USER, PASSWORD, TOKEN, soapUrl, null, null));
        run("oauth user-password", new CachedSalesforceOAuthUserPasswordConfigSalesforceConnectorAdapter(),
                new ConnectionManagementCachedConfigOauthUserPassSalesforceConnectorConnectionKey(
                        CLIENT_ID, "demo-secret", USER, PASSWORD, TOKEN, tokenUrl, false));
        run("oauth jwt", new CachedSalesforceOAuthJWTConfigSalesforceConnectorAdapter(),
                new ConnectionManagementCachedConfigOauthJwtBearerSalesforceConnectorConnectionKey(
                        CLIENT_ID, keyStore, storePassword, USER, tokenUrl, false));
        run("oauth saml", new CachedSalesforceOAuthSAMLConfigSalesforceConnectorAdapter(),
                new ConnectionManagementCachedConfigOauthSamlBearerSalesforceConnectorConnectionKey(
                        CLIENT_ID, keyStore, storePassword, USER, tokenUrl, false));
        try {
            new CachedSalesforceBasicAuthConfigSalesforceConnectorAdapter().connect(
                    new ConnectionManagementCachedBasicConfigSalesforceConnectorConnectionKey(USER, "wrong", TOKEN, soapUrl, null, null));
        } catch (ConnectionException e) {
            System.out.println("wrong password: " + e.getCode() + " (" + e.getMessage() + ")");
        }
    }

    private static <A extends ConnectionManagementConnectionAdapter<?, K> & TestableConnection<K>, K> void run(
            String strategy, A adapter, K key) throws ConnectionException {
        adapter.connect(key);
        System.out.println(strategy + ": connected, session " + adapter.connectionId());
        adapter.test(key);
        System.out.println(strategy + ": test passed");
        adapter.disconnect();
        System.out.println(strategy + ": disconnected");
    }

    /**
     * Subscribes to the demo channel with automatic replay, publishes three events and prints them as
     * they arrive, stops; publishes two more, then subscribes again as after a restart (a new object
     * store over the same directory), which brings only the two events published while stopped.
     */
    static void stream(String baseUrl, File storeDirectory) throws Exception {
        CachedSalesforceBasicAuthConfigSalesforceConnectorAdapter session = new CachedSalesforceBasicAuthConfigSalesforceConnectorAdapter();
        session.connect(new ConnectionManagementCachedBasicConfigSalesforceConnectorConnectionKey(
                USER, PASSWORD, TOKEN, baseUrl + "/services/Soap/u/47.0", null, null));
        String channelId = session.getPartnerConnection()
                .query("SELECT Id FROM StreamingChannel WHERE Name = '" + CHANNEL + "'").getRecords()[0].getId();
        PushEventRestClient push = new PushEventRestClient(null, null, null, null, null, null,
                session.getApiVersion().toString(), baseUrl);
        push.setSessionId(session.getSessionId());

        CountDownLatch received = new CountDownLatch(3);
        StreamingClient client = subscribe(baseUrl, session, storeDirectory, received);
        publish(push, channelId, "event 1", "event 2", "event 3");
        received.await(30, TimeUnit.SECONDS);
        client.stop();
        System.out.println("streaming: stopped");
        publish(push, channelId, "event 4", "event 5");
        received = new CountDownLatch(2);
        client = subscribe(baseUrl, session, storeDirectory, received);
        received.await(30, TimeUnit.SECONDS);
        client.stop();
        session.disconnect();
    }

    private static StreamingClient subscribe(String baseUrl, CachedSalesforceBasicAuthConfigSalesforceConnectorAdapter session,
                                             File storeDirectory, final CountDownLatch received) throws Exception {
        DefaultMuleContext context = new DefaultMuleContext();
        context.setObjectStoreManager(new FileObjectStoreManager(storeDirectory));
        StreamingClient client = new StreamingClient(new BayeuxParameters(baseUrl, session.getApiVersion(), USER, null),
                session, new StreamingObjectStore(context));
        System.out.println("streaming: subscribing to " + CHANNEL + " with automatic replay");
        client.subscribe(new SubscribeParams(CHANNEL, new SourceCallback() {
            @Override
            public Object process() {
                return null;
            }

            @Override
            public Object process(Object payload) {
                return process(payload, null);
            }

            @Override
            public Object process(Object payload, Map<String, Object> properties) {
                System.out.println("streaming: received " + payload + " (replay id " + properties.get("replayId") + ")");
                received.countDown();
                return payload;
            }
        }, null, ReplayOption.ONLY_NEW, true, USER, null));
        return client;
    }

    private static void publish(PushEventRestClient push, String channelId, String... payloads) throws Exception {
        List<GenericStreamingEvent> events = new ArrayList<GenericStreamingEvent>();
        for (String payload : payloads) {
            GenericStreamingEvent event = new GenericStreamingEvent();
            event.setPayload(payload);
            events.add(event);
        }
        List<PushEventResult> results = push.pushGenericEvents(events, channelId);
        System.out.println("streaming: published " + Arrays.asList(payloads) + ", fanout " + results.get(0).getFanoutCount());
    }
}
