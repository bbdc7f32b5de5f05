package org.mule.modules.salesforce.example;

import org.mule.api.ConnectionException;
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

/**
 * Runs the connector's parts against a CRM service (the stand-in's demo data by default):
 * {@code CrmExample <base url> <keystore> <keystore password>}.
 */
public final class CrmExample {

    private static final String USER = "demo@example.com";
    private static final String PASSWORD = "demo-pass";
    private static final String TOKEN = "DEMOTOKEN";
    private static final String CLIENT_ID = "demo-client";

    private CrmExample() {
    }

    public static void main(String[] args) throws Exception {
        String baseUrl = args.length > 0 ? args[0] : "http://127.0.0.1:8090";
        String keyStore = args.length > 1 ? args[1] : "crm-example.p12";
        String storePassword = args.length > 2 ? args[2] : "changeit";
        connect(baseUrl, keyStore, storePassword);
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
}
