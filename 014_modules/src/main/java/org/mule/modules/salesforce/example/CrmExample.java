/*
 * Command-line walkthrough of the connector, run by main in four stages: connection strategies,
 * metadata, Apex classes and streaming events. Each stage opens the connections it needs and
 * closes them at its end. All of them log in as the same demo user against the base URL given as
 * the first argument. A stage that fails throws, which ends the whole run, so a later stage runs
 * only after the earlier ones have succeeded.
 */
package org.mule.modules.salesforce.example;

import com.sforce.soap.partner.DescribeGlobalSObjectResult;

import java.io.File;
import java.net.URI;
import java.nio.file.Files;
import java.nio.file.Paths;
import java.util.ArrayList;
import java.util.Arrays;
import java.util.HashMap;
import java.util.LinkedHashMap;
import java.util.List;
import java.util.Map;
import java.util.concurrent.CountDownLatch;
import java.util.concurrent.TimeUnit;

import org.mule.DefaultMuleContext;
import org.mule.api.ConnectionException;
import org.mule.api.callback.SourceCallback;
import org.mule.common.metadata.DefaultMetaDataKey;
import org.mule.common.metadata.MetaDataKey;
import org.mule.devkit._3._9._8.internal.connection.management.ConnectionManagementConnectionAdapter;
import org.mule.devkit._3._9._8.internal.connection.management.TestableConnection;
import org.mule.modules.salesforce.SalesforceConnector;
import org.mule.modules.salesforce.SalesforceUtils;
import org.mule.modules.salesforce.antlr.apex.rest.ApexRestANTLRParser;
import org.mule.modules.salesforce.apex.rest.representation.ApexClass;
import org.mule.modules.salesforce.apex.rest.representation.ApexMethod;
import org.mule.modules.salesforce.apex.rest.representation.Parameter;
import org.mule.modules.salesforce.apex.util.ApexWSDLDownloaderService;
import org.mule.modules.salesforce.category.MetadataCategory;
import org.mule.modules.salesforce.category.PlatformEventMetadataCategory;
import org.mule.modules.salesforce.config.SubscribeParams;
import org.mule.modules.salesforce.exception.SalesforceException;
import org.mule.modules.salesforce.generated.connectivity.CachedSalesforceBasicAuthConfigSalesforceConnectorAdapter;
import org.mule.modules.salesforce.generated.connectivity.CachedSalesforceOAuthJWTConfigSalesforceConnectorAdapter;
import org.mule.modules.salesforce.generated.connectivity.CachedSalesforceOAuthSAMLConfigSalesforceConnectorAdapter;
import org.mule.modules.salesforce.generated.connectivity.CachedSalesforceOAuthUserPasswordConfigSalesforceConnectorAdapter;
import org.mule.modules.salesforce.generated.connectivity.ConnectionManagementCachedBasicConfigSalesforceConnectorConnectionKey;
import org.mule.modules.salesforce.generated.connectivity.ConnectionManagementCachedConfigOauthJwtBearerSalesforceConnectorConnectionKey;
import org.mule.modules.salesforce.generated.connectivity.ConnectionManagementCachedConfigOauthSamlBearerSalesforceConnectorConnectionKey;
import org.mule.modules.salesforce.generated.connectivity.ConnectionManagementCachedConfigOauthUserPassSalesforceConnectorConnectionKey;
import org.mule.modules.salesforce.metadata.FieldValueConverterService;
import org.mule.modules.salesforce.metadata.FieldValueConverterServiceFactory;
import org.mule.modules.salesforce.metadata.converter.ValueConverterFactory;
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

    /**
     * Demo credentials shared by every connection. The refused-login check in connect depends on
     * PASSWORD being the accepted one.
     */
    private static final String USER = "demo@example.com";
    private static final String PASSWORD = "demo-pass";
    private static final String TOKEN = "DEMOTOKEN";
    private static final String CLIENT_ID = "demo-client";
    /**
     * Used by name to subscribe, and looked up in stream to find the channel record id that
     * publishing needs.
     */
    private static final String CHANNEL = "/u/Notifications";

    private CrmExample() {
    }

    public static void main(String[] args) throws Exception {
        // Arguments are positional and optional. Each missing one falls back to a local server, a
        // keystore file in the working directory, or that keystore's password, in that order.
        String baseUrl = args.length > 0 ? args[0] : "http://127.0.0.1:8090";
        String keyStore = args.length > 1 ? args[1] : "crm-example.p12";
        String storePassword = args.length > 2 ? args[2] : "changeit";
        // No state passes between stages except the base URL; the order matters only because a
        // stage that throws stops the ones after it.
        connect(baseUrl, keyStore, storePassword);
        metadata(baseUrl);
        apex(baseUrl);
        // A new temporary directory means the object store starts empty, with nothing left from an
        // earlier run.
        stream(baseUrl, Files.createTempDirectory("crm-replay").toFile());
    }

    /**
     * For each connection strategy: builds the key, connects, prints the connection id, tests and
     * disconnects. Then shows the code of a refused login.
     */
    static void connect(String baseUrl, String keyStore, String storePassword) throws ConnectionException {
        // All three OAuth strategies below use this token endpoint under the base URL. Basic auth
        // uses the SOAP endpoint built in basicKey instead.
        String tokenUrl = baseUrl + "/services/oauth2/token";
        // Each run connects, tests and disconnects. A ConnectionException from any strategy ends
        // connect before the refused-login check.
        run("basic", new CachedSalesforceBasicAuthConfigSalesforceConnectorAdapter(), basicKey(baseUrl, PASSWORD));
        run("oauth user-password", new CachedSalesforceOAuthUserPasswordConfigSalesforceConnectorAdapter(),
                new ConnectionManagementCachedConfigOauthUserPassSalesforceConnectorConnectionKey(
                        CLIENT_ID, "demo-secret", USER, PASSWORD, TOKEN, tokenUrl, false));
        // JWT and SAML bearer both take the keystore and password from the arguments. The trailing
        // false is passed the same way to every OAuth key.
        run("oauth jwt", new CachedSalesforceOAuthJWTConfigSalesforceConnectorAdapter(),
                new ConnectionManagementCachedConfigOauthJwtBearerSalesforceConnectorConnectionKey(
                        CLIENT_ID, keyStore, storePassword, USER, tokenUrl, false));
        run("oauth saml", new CachedSalesforceOAuthSAMLConfigSalesforceConnectorAdapter(),
                new ConnectionManagementCachedConfigOauthSamlBearerSalesforceConnectorConnectionKey(
                        CLIENT_ID, keyStore, storePassword, USER, tokenUrl, false));
        // The refused login is expected: the ConnectionException is caught and its code printed,
        // so connect still returns normally.
        try {
            new CachedSalesforceBasicAuthConfigSalesforceConnectorAdapter().connect(basicKey(baseUrl, "wrong"));
        } catch (ConnectionException e) {
            System.out.println("wrong password: " + e.getCode() + " (" + e.getMessage() + ")");
        }
    }

    /**
     * Over a basic-auth connection: the platform event keys and the input and output metadata of
     * the first, the metadata of a native query, one metadata-API type's metadata, and raw
     * Opportunity values converted to their field types.
     */
    static void metadata(String baseUrl) throws ConnectionException, SalesforceException {
        CachedSalesforceBasicAuthConfigSalesforceConnectorAdapter config = connectBasic(baseUrl);
        // The connector gets its session from the config. Each category below is given the
        // connector by setter instead of by injection.
        SalesforceConnector connector = new SalesforceConnector();
        connector.setConfig(config);

        PlatformEventMetadataCategory platformEvents = new PlatformEventMetadataCategory();
        platformEvents.setConnector(connector);
        // keys.get(0) below throws IndexOutOfBoundsException if the org reports no platform
        // events.
        List<MetaDataKey> keys = platformEvents.getMetaDataKeys();
        System.out.println("platform event keys: " + keys);
        System.out.println("input metadata: " + platformEvents.getMetaData(keys.get(0)));
        System.out.println("output metadata: " + platformEvents.getOutputMetadata(keys.get(0)));
        String query = "SELECT Name, Amount, StageName, Account.Name FROM Opportunity WHERE IsWon = true";
        // The whole query text is the key's id, with no display name.
        System.out.println("native query metadata: " + platformEvents.getMetadataNativeQuery(new DefaultMetaDataKey(query, null)));

        MetadataCategory metadataTypes = new MetadataCategory();
        metadataTypes.setConnector(connector);
        System.out.println("metadata-API type RemoteSiteSetting: "
                + metadataTypes.getMetaData(new DefaultMetaDataKey("RemoteSiteSetting", null)));

        // The factory builds the converter for Opportunity. The connector, the empty map and the 1
        // are handed over as they are.
        FieldValueConverterService converter = new FieldValueConverterServiceFactory(new ValueConverterFactory(), connector,
                new HashMap<String, FieldValueConverterService>(), 1).create("Opportunity");
        // A LinkedHashMap keeps the printed lines in the order the values were put in.
        Map<String, Object> raw = new LinkedHashMap<>();
        raw.put("Amount", "12.5");
        raw.put("CloseDate", "2026-01-31");
        raw.put("IsWon", "true");
        for (Map.Entry<String, Object> entry : raw.entrySet()) {
            // Each raw value is a string. The service converts it according to the Opportunity
            // field named by the key, and the printed simple class name shows the resulting Java
            // type.
            Object value = converter.convertValueForField("Opportunity", entry.getKey(), entry.getValue());
            System.out.println("Opportunity." + entry.getKey() + " = " + value + " (" + value.getClass().getSimpleName() + ")");
        }
        config.disconnect();
    }

    /**
     * Reads the Apex REST class AcctRest from the org and parses it with the classes it uses; prints each
     * class, its url mapping, its HTTP methods and members, and nested classes. Then downloads the WSDL
     * of the Apex class AcctService to a file.
     */
    static void apex(String baseUrl) throws Exception {
        CachedSalesforceBasicAuthConfigSalesforceConnectorAdapter config = connectBasic(baseUrl);
        SalesforceConnector connector = new SalesforceConnector();
        connector.setConfig(config);
        Map<String, String> sObjects = new HashMap<>();
        // Maps the API name of every object the org reports to its label, and this map is passed
        // to the parser.
        for (DescribeGlobalSObjectResult sObject : connector.describeGlobal(null).getSobjects()) {
            sObjects.put(sObject.getName(), sObject.getLabel());
        }
        // Fetches the class body by name. get(0) requires at least one returned record, and the
        // cast requires Body to be a String.
        String body = (String) SalesforceUtils.getApexClassesData(connector, Arrays.asList("AcctRest"), true).get(0).get("Body");
        ApexRestANTLRParser parser = new ApexRestANTLRParser(sObjects, connector);
        ApexClass rest = parser.parse(body);
        System.out.println("apex class " + rest.getName() + ": url mapping " + rest.getClassAnnotation().getAttributeValue()
                + ", wildcards " + rest.getUrlWildCardParameters());
        printApexClass(rest, "");
        for (ApexClass used : parser.getApexClassesMapNeeded().values()) {
            // Compared by identity: the parsed class can also be in the needed map, and this check
            // keeps it from printing twice.
            if (used != rest) {
                printApexClass(used, "apex class ");
            }
        }
        // The session id of the basic login goes to the downloader, and the file lands in a new
        // temporary directory. The nulls and the two 10000 values are passed through as they are.
        URI wsdl = new ApexWSDLDownloaderService().downloadWSDLForApexClass(baseUrl, "AcctService", config.getSessionId(),
                Files.createTempDirectory("apex-wsdl").toString(), null, null, null, null, 10000, 10000);
        // Paths.get needs a file URI here, and Files.size throws if the downloaded file is not
        // there.
        System.out.println("wsdl of AcctService: " + wsdl + " (" + Files.size(Paths.get(wsdl)) + " bytes)");
        config.disconnect();
    }

    /**
     * An empty title prints no heading; the top-level class uses it because main has already
     * announced that class. Nested classes recurse with a dotted prefix, e.g. an inner class Item
     * of AcctRest prints as "nested class AcctRest.Item".
     */
    private static void printApexClass(ApexClass apexClass, String title) throws SalesforceException {
        if (!title.isEmpty()) {
            System.out.println(title + apexClass.getName());
        }
        for (ApexMethod method : apexClass.getMethods()) {
            List<String> inputs = new ArrayList<>();
            for (Parameter input : method.getInputParameters()) {
                inputs.add(input.getParameterAsString());
            }
            // One line per method: its HTTP annotation, its name, its parameters joined with ", "
            // inside parentheses, and its return type.
            System.out.println("  " + method.getHttpMethodAnnotation().getQualifiedName() + " " + method.getName()
                    + "(" + String.join(", ", inputs) + ") returns " + method.getOutput().getType().getTypeAsString());
        }
        for (Parameter member : apexClass.getMembers()) {
            System.out.println("  member " + member.getParameterAsString());
        }
        for (ApexClass inner : apexClass.getInnerClasses()) {
            printApexClass(inner, "nested class " + apexClass.getName() + ".");
        }
    }

    private static ConnectionManagementCachedBasicConfigSalesforceConnectorConnectionKey basicKey(String baseUrl, String password) {
        // Basic auth logs in through the SOAP endpoint under the base URL. The two trailing nulls
        // are passed to the key as they are.
        return new ConnectionManagementCachedBasicConfigSalesforceConnectorConnectionKey(USER, password, TOKEN,
                baseUrl + "/services/Soap/u/47.0", null, null);
    }

    /** The demo user's basic-auth connection. */
    private static CachedSalesforceBasicAuthConfigSalesforceConnectorAdapter connectBasic(String baseUrl) throws ConnectionException {
        CachedSalesforceBasicAuthConfigSalesforceConnectorAdapter config = new CachedSalesforceBasicAuthConfigSalesforceConnectorAdapter();
        config.connect(basicKey(baseUrl, PASSWORD));
        return config;
    }

    /**
     * The intersection bound lets one helper take any adapter whose connect and test accept the
     * same key type, so each adapter is type-checked against its own key.
     */
    private static <A extends ConnectionManagementConnectionAdapter<?, K> & TestableConnection<K>, K> void run(
            String strategy, A adapter, K key) throws ConnectionException {
        // connect, test and disconnect run in that order. A failure in any of them throws and
        // skips the steps after it, disconnect included.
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
        CachedSalesforceBasicAuthConfigSalesforceConnectorAdapter session = connectBasic(baseUrl);
        // The channel record is found by name and the first result is taken, so the channel must
        // already exist or the array index fails.
        String channelId = session.getPartnerConnection()
                .query("SELECT Id FROM StreamingChannel WHERE Name = '" + CHANNEL + "'").getRecords()[0].getId();
        // Built with only the API version and base URL. The session id is set next and must be in
        // place before publish is called.
        PushEventRestClient push = new PushEventRestClient(null, null, null, null, null, null,
                session.getApiVersion().toString(), baseUrl);
        push.setSessionId(session.getSessionId());

        // Counts the three events expected on the first subscription; the callback counts it down
        // once per event received.
        CountDownLatch received = new CountDownLatch(3);
        StreamingClient client = subscribe(baseUrl, session, storeDirectory, received);
        publish(push, channelId, "event 1", "event 2", "event 3");
        // await gives up after 30 seconds even if fewer events arrived, and its result is ignored,
        // so the run goes on either way.
        received.await(30, TimeUnit.SECONDS);
        client.stop();
        System.out.println("streaming: stopped");
        // These two are published while nothing is subscribed, between stopping the first client
        // and subscribing the second.
        publish(push, channelId, "event 4", "event 5");
        // A new latch is needed because the first one is already at zero after three events.
        received = new CountDownLatch(2);
        // The second client gets a new context and object store over the same directory, so it
        // starts from what the first client left there.
        client = subscribe(baseUrl, session, storeDirectory, received);
        received.await(30, TimeUnit.SECONDS);
        client.stop();
        session.disconnect();
    }

    private static StreamingClient subscribe(String baseUrl, CachedSalesforceBasicAuthConfigSalesforceConnectorAdapter session,
                                             File storeDirectory, final CountDownLatch received) throws Exception {
        // A fresh context per subscription, with a file-backed store manager rooted at the shared
        // directory, lets stored state carry from one client to the next.
        DefaultMuleContext context = new DefaultMuleContext();
        context.setObjectStoreManager(new FileObjectStoreManager(storeDirectory));
        // The Bayeux parameters come from the base URL, the session's API version and the demo
        // user, and the client is given the same logged-in session.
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
                // The one-argument form passes null properties, so the replay id is printed only
                // when the two-argument form is called with properties.
                return process(payload, null);
            }

            @Override
            public Object process(Object payload, Map<String, Object> properties) {
                // Prints the replayId property of each event and counts the latch down once per
                // event.
                System.out.println("streaming: received " + payload + " (replay id " + properties.get("replayId") + ")");
                received.countDown();
                return payload;
            }
        }, null, ReplayOption.ONLY_NEW, true, USER, null));
        return client;
    }

    /**
     * All payloads go out in one push call. The printed fanout is read from the first result only,
     * so an empty result list throws there.
     */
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
