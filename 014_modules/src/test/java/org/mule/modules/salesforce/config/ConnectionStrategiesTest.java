/*
 * Runs each connection strategy's cached adapter against a local CRM server that is started once
 * for the whole class. The strategies are basic auth, OAuth username-password, JWT bearer and SAML
 * bearer. start registers one user, a connected app and an Apex class record, then creates a
 * PKCS12 key pair with the JDK's keytool; the bearer keys use that store's path and password. Most
 * tests go through connectTestAndLogOut and then ask the server whether the session id is still
 * valid, so they check logout on the server and not only adapter state. The other tests cover
 * refused logins, proxy and Apex class checks, and one session shared by two adapters.
 */
package org.mule.modules.salesforce.config;

import static org.junit.jupiter.api.Assertions.assertEquals;
import static org.junit.jupiter.api.Assertions.assertFalse;
import static org.junit.jupiter.api.Assertions.assertThrows;
import static org.junit.jupiter.api.Assertions.assertTrue;

import java.io.File;
import java.nio.file.Path;
import java.util.Arrays;
import java.util.Collections;
import java.util.Map;

import org.example.connectors.stubs.CrmStandInServer;
import org.junit.jupiter.api.AfterAll;
import org.junit.jupiter.api.BeforeAll;
import org.junit.jupiter.api.Test;
import org.junit.jupiter.api.io.TempDir;
import org.mule.api.ConnectionException;
import org.mule.api.ConnectionExceptionCode;
import org.mule.devkit._3._9._8.internal.connection.management.ConnectionManagementConnectionAdapter;
import org.mule.devkit._3._9._8.internal.connection.management.TestableConnection;
import org.mule.modules.salesforce.generated.connectivity.CachedSalesforceBasicAuthConfigSalesforceConnectorAdapter;
import org.mule.modules.salesforce.generated.connectivity.CachedSalesforceOAuthJWTConfigSalesforceConnectorAdapter;
import org.mule.modules.salesforce.generated.connectivity.CachedSalesforceOAuthSAMLConfigSalesforceConnectorAdapter;
import org.mule.modules.salesforce.generated.connectivity.CachedSalesforceOAuthUserPasswordConfigSalesforceConnectorAdapter;
import org.mule.modules.salesforce.generated.connectivity.ConnectionManagementCachedBasicConfigSalesforceConnectorConnectionKey;
import org.mule.modules.salesforce.generated.connectivity.ConnectionManagementCachedConfigOauthJwtBearerSalesforceConnectorConnectionKey;
import org.mule.modules.salesforce.generated.connectivity.ConnectionManagementCachedConfigOauthSamlBearerSalesforceConnectorConnectionKey;
import org.mule.modules.salesforce.generated.connectivity.ConnectionManagementCachedConfigOauthUserPassSalesforceConnectorConnectionKey;

class ConnectionStrategiesTest {

    private static final String USER = "ann@example.com";

    /**
     * JUnit injects one directory for the whole class because the field is static, so the key
     * store written in start stays there until every test has run.
     */
    @TempDir
    static Path dir;
    /**
     * Shared by every test; its URLs are read back through getSoapUrl and getTokenUrl instead of
     * being built by hand.
     */
    static CrmStandInServer crm;
    /**
     * Path of the key store made in start, passed to both bearer-flow keys.
     */
    static String keyStore;

    @BeforeAll
    static void start() throws Exception {
        crm = new CrmStandInServer(0);
        // basicKey("pw") and the OAuth username-password key send this user and password; the
        // "wrong" password in refusedLoginsCarryTheirCode is refused because it differs from "pw".
        crm.addUser(USER, "pw", "TOK");
        crm.addConnectedApp("app", "secret");
        // This record lets configuredApexClassesMustExist pass for AcctRest, while "Missing" has
        // no matching record.
        crm.addRecord("ApexClass", Map.of("Name", "AcctRest", "Body", "global class AcctRest {}"));
        crm.start();
        keyStore = dir.resolve("keys.p12").toString();
        // keytool is taken from the running JDK's java.home, so the test does not depend on PATH.
        // It writes an RSA pair under alias crm, protected by secret1, the same password the JWT
        // and SAML keys pass.
        Process keytool = new ProcessBuilder(System.getProperty("java.home") + File.separator + "bin" + File.separator + "keytool",
                "-genkeypair", "-alias", "crm", "-keyalg", "RSA", "-dname", "CN=crm", "-storetype", "PKCS12",
                "-keystore", keyStore, "-storepass", "secret1").inheritIO().start();
        // If keytool exits non-zero there is no key store, so this assertion fails the class setup
        // here instead of letting the bearer tests fail later with a less clear error.
        assertEquals(0, keytool.waitFor());
    }

    @AfterAll
    static void stop() throws Exception {
        crm.stop();
    }

    /**
     * Builds a basic-auth key for USER against the SOAP endpoint for 47.0. The last two arguments
     * are null here, whereas sharedSessionSurvivesTheFirstDisconnect fills them with an existing
     * session id and endpoint, so this key makes connect log in with the password.
     */
    private static ConnectionManagementCachedBasicConfigSalesforceConnectorConnectionKey basicKey(String password) {
        return new ConnectionManagementCachedBasicConfigSalesforceConnectorConnectionKey(USER, password, "TOK",
                crm.getSoapUrl("47.0"), null, null);
    }

    /** Connects, checks the session on the server, tests with a second adapter, disconnects. */
    private static <A extends ConnectionManagementConnectionAdapter<?, K> & TestableConnection<K>, K> void connectTestAndLogOut(
            A adapter, A tester, K key) throws Exception {
        // The adapter type must be both connection-managed and testable, which is why one method
        // can drive every strategy.
        adapter.connect(key);
        // The server checks this value as a session, so for these adapters connectionId is the
        // live session id.
        String session = adapter.connectionId();
        assertTrue(crm.isSessionValid(session));
        // A second adapter runs the test call, so the first adapter's connection is untouched
        // until disconnect is checked.
        tester.test(key);
        adapter.disconnect();
        // The server must now report the session invalid, which proves that logout reached the
        // server and the local reference was not simply dropped.
        assertFalse(crm.isSessionValid(session));
        assertFalse(adapter.isConnected());
    }

    @Test
    void basicAuthConnectsTestsAndLogsOut() throws Exception {
        connectTestAndLogOut(new CachedSalesforceBasicAuthConfigSalesforceConnectorAdapter(),
                new CachedSalesforceBasicAuthConfigSalesforceConnectorAdapter(), basicKey("pw"));
    }

    @Test
    void oauthUserPasswordKeepsSessionWhenInvalidationIsDisabled() throws Exception {
        CachedSalesforceOAuthUserPasswordConfigSalesforceConnectorAdapter adapter = new CachedSalesforceOAuthUserPasswordConfigSalesforceConnectorAdapter();
        ConnectionManagementCachedConfigOauthUserPassSalesforceConnectorConnectionKey key =
                new ConnectionManagementCachedConfigOauthUserPassSalesforceConnectorConnectionKey("app", "secret", USER, "pw", "TOK",
                        crm.getTokenUrl(), true);
        adapter.connect(key);
        String session = adapter.connectionId();
        assertTrue(crm.isSessionValid(session));
        // A real API call over the session, showing it works before disconnect.
        adapter.getPartnerConnection().getUserInfo();
        new CachedSalesforceOAuthUserPasswordConfigSalesforceConnectorAdapter().test(key);
        adapter.disconnect();
        // The session is still valid on the server, yet isConnected is false: the local connection
        // is dropped either way.
        assertTrue(crm.isSessionValid(session));
        assertFalse(adapter.isConnected());
    }

    @Test
    void jwtBearerConnectsTestsAndLogsOut() throws Exception {
        connectTestAndLogOut(new CachedSalesforceOAuthJWTConfigSalesforceConnectorAdapter(),
                new CachedSalesforceOAuthJWTConfigSalesforceConnectorAdapter(),
                new ConnectionManagementCachedConfigOauthJwtBearerSalesforceConnectorConnectionKey("app", keyStore, "secret1", USER,
                        crm.getTokenUrl(), false));
    }

    @Test
    void samlBearerConnectsTestsAndLogsOut() throws Exception {
        connectTestAndLogOut(new CachedSalesforceOAuthSAMLConfigSalesforceConnectorAdapter(),
                new CachedSalesforceOAuthSAMLConfigSalesforceConnectorAdapter(),
                new ConnectionManagementCachedConfigOauthSamlBearerSalesforceConnectorConnectionKey("app", keyStore, "secret1", USER,
                        crm.getTokenUrl(), false));
    }

    @Test
    void refusedLoginsCarryTheirCode() {
        // "wrong" does not match the registered password, so connect must report
        // INCORRECT_CREDENTIALS.
        ConnectionException badPassword = assertThrows(ConnectionException.class,
                () -> new CachedSalesforceBasicAuthConfigSalesforceConnectorAdapter().connect(basicKey("wrong")));
        assertEquals(ConnectionExceptionCode.INCORRECT_CREDENTIALS, badPassword.getCode());

        // The .invalid top-level name is reserved and never resolves, so name lookup fails and the
        // code must be UNKNOWN_HOST.
        ConnectionException unknownHost = assertThrows(ConnectionException.class,
                () -> new CachedSalesforceBasicAuthConfigSalesforceConnectorAdapter().connect(
                        new ConnectionManagementCachedBasicConfigSalesforceConnectorConnectionKey(USER, "pw", "TOK",
                                "http://crm.invalid/services/Soap/u/47.0", null, null)));
        assertEquals(ConnectionExceptionCode.UNKNOWN_HOST, unknownHost.getCode());

        // The assertion is signed with the valid key but names a user the server does not know;
        // this still counts as bad credentials.
        ConnectionException badAssertion = assertThrows(ConnectionException.class,
                () -> new CachedSalesforceOAuthJWTConfigSalesforceConnectorAdapter().connect(
                        new ConnectionManagementCachedConfigOauthJwtBearerSalesforceConnectorConnectionKey("app", keyStore, "secret1",
                                "nobody@example.com", crm.getTokenUrl(), false)));
        assertEquals(ConnectionExceptionCode.INCORRECT_CREDENTIALS, badAssertion.getCode());
    }

    @Test
    void invalidProxyConfigurationIsRefusedWithItsMessage() {
        CachedSalesforceBasicAuthConfigSalesforceConnectorAdapter adapter = new CachedSalesforceBasicAuthConfigSalesforceConnectorAdapter();
        // A host with no port is refused before any network call, and the message is compared
        // exactly, so rewording the validator breaks this test.
        adapter.setProxyHost("proxy.local");
        ConnectionException e = assertThrows(ConnectionException.class, () -> adapter.connect(basicKey("pw")));
        assertEquals("Invalid proxy properties. port: This property cannot be null when host is set.", e.getMessage());
    }

    @Test
    void configuredApexClassesMustExist() throws Exception {
        CachedSalesforceBasicAuthConfigSalesforceConnectorAdapter adapter = new CachedSalesforceBasicAuthConfigSalesforceConnectorAdapter();
        adapter.setApexClassNames(Collections.singletonList("AcctRest"));
        // The passing check ends with disconnect so the same adapter starts the second check from
        // a disconnected state.
        adapter.test(basicKey("pw"));
        adapter.disconnect();

        adapter.setApexClassNames(Arrays.asList("AcctRest", "Missing"));
        ConnectionException e = assertThrows(ConnectionException.class, () -> adapter.test(basicKey("pw")));
        // Matching "[Missing]" shows the bracketed list holds only the unknown name; AcctRest,
        // which exists, is left out.
        assertTrue(e.getMessage().contains("[Missing]"), e.getMessage());
        adapter.disconnect();
    }

    @Test
    void sharedSessionSurvivesTheFirstDisconnect() throws Exception {
        CachedSalesforceBasicAuthConfigSalesforceConnectorAdapter first = new CachedSalesforceBasicAuthConfigSalesforceConnectorAdapter();
        first.connect(basicKey("pw"));
        String session = first.connectionId();
        CachedSalesforceBasicAuthConfigSalesforceConnectorAdapter second = new CachedSalesforceBasicAuthConfigSalesforceConnectorAdapter();
        // This key has no password or token, only the first adapter's session id and endpoint, so
        // the second adapter reuses that session; the equality below checks it.
        second.connect(new ConnectionManagementCachedBasicConfigSalesforceConnectorConnectionKey(USER, null, null,
                crm.getSoapUrl("47.0"), session, crm.getSoapUrl("47.0")));
        assertEquals(session, second.connectionId());

        // Another config still shares the session, so destroySession must skip the server logout
        // for the first adapter.
        first.disconnect();
        assertTrue(crm.isSessionValid(session));
        second.getPartnerConnection().getUserInfo();
        second.disconnect();
        // With the last holder gone, disconnect logs the session out.
        assertFalse(crm.isSessionValid(session));
    }
}
