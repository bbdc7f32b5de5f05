/*
 * Builds one signed-in HTTP client per strategy object and keeps it with the SOAP and OData base
 * addresses and the company, for the connector's operations and DataSense to read. Subclasses call
 * connect with their credentials and auth scheme; connect stores every field and then checks the
 * service by listing its Page services and, when a company is named, fetching the company's OData
 * address. If that check fails, the client is closed again and the failure becomes a
 * ConnectionException. SOAP clients are made on first use for each full service address and cached
 * until disconnect.
 */
package org.mule.modules.dynamicsnav.connection;

import java.net.UnknownHostException;
import java.util.List;
import java.util.Map;
import java.util.concurrent.ConcurrentHashMap;
import org.apache.http.auth.AuthScope;
import org.apache.http.auth.Credentials;
import org.apache.http.client.config.RequestConfig;
import org.apache.http.client.methods.HttpGet;
import org.apache.http.conn.ssl.NoopHostnameVerifier;
import org.apache.http.impl.client.BasicCredentialsProvider;
import org.apache.http.impl.client.CloseableHttpClient;
import org.apache.http.impl.client.HttpClientBuilder;
import org.apache.http.impl.client.HttpClients;
import org.mule.api.ConnectionException;
import org.mule.api.ConnectionExceptionCode;
import org.mule.modules.dynamicsnav.exception.DynamicsNavAuthenticationException;
import org.mule.modules.dynamicsnav.soap.DynamicsNavSoapClient;
import org.mule.modules.dynamicsnav.soap.SoapServiceDiscoveryClient;
import org.mule.modules.dynamicsnav.utils.DynamicsNavUtils;

/**
 * A connection to the ERP service: an HTTP client signed in with the strategy's credentials, the
 * SOAP and OData addresses and the company. Connecting reads the SOAP service list (and the company,
 * when one is named), so it is also the connectivity test.
 */
public abstract class ConnectionStrategy {

    private CloseableHttpClient httpClient;
    private String soapUrl;
    private String odataUrl;
    private String companyName;
    private String connectionId;
    /**
     * Keyed by the full service address, so each address gets one client; the concurrent map lets
     * parallel operations share computeIfAbsent.
     */
    private final Map<String, DynamicsNavSoapClient> soapClients = new ConcurrentHashMap<String, DynamicsNavSoapClient>();

    protected void connect(String username, Credentials credentials, String authScheme, String soapUrl, String odataUrl, String companyName, Boolean disableCnCheck)
        throws ConnectionException
    {
        BasicCredentialsProvider credentialsProvider = new BasicCredentialsProvider();
        // The same credentials answer a challenge from any host, port or realm.
        credentialsProvider.setCredentials(AuthScope.ANY, credentials);
        HttpClientBuilder builder = HttpClients.custom().setDefaultCredentialsProvider(credentialsProvider)
            .setDefaultRequestConfig(RequestConfig.custom().setTargetPreferredAuthSchemes(List.of(authScheme)).build());
        // Null counts as false, so a missing flag keeps the check of the certificate's host name.
        if (Boolean.TRUE.equals(disableCnCheck)) {
            builder.setSSLHostnameVerifier(NoopHostnameVerifier.INSTANCE);
        }
        // Fields are set before the check because getODataCompanyUrl reads odataUrl and
        // companyName.
        this.httpClient = builder.build();
        this.soapUrl = soapUrl;
        this.odataUrl = odataUrl;
        this.companyName = companyName;
        try {
            new SoapServiceDiscoveryClient(httpClient, soapUrl).getServicesNames("Page");
            if (companyName != null) {
                DynamicsNavUtils.execute(httpClient, new HttpGet(getODataCompanyUrl()));
            }
        } catch (Exception e) {
            // Nulls the client so isConnected is false; connectionId is not reached below and
            // keeps any earlier value.
            disconnect();
            // A refusal from the service maps to INCORRECT_CREDENTIALS, an unresolved host to
            // UNKNOWN_HOST, anything else to UNKNOWN.
            ConnectionExceptionCode code = e instanceof DynamicsNavAuthenticationException ? ConnectionExceptionCode.INCORRECT_CREDENTIALS
                : e instanceof UnknownHostException ? ConnectionExceptionCode.UNKNOWN_HOST : ConnectionExceptionCode.UNKNOWN;
            String message = code == ConnectionExceptionCode.INCORRECT_CREDENTIALS ? "The ERP service refused the credentials of " + username : e.getMessage();
            throw new ConnectionException(code, null, message, e);
        }
        this.connectionId = username + "@" + soapUrl;
    }

    public void disconnect() {
        // Close errors are swallowed so the client and cache are reset in every case; cached SOAP
        // clients hold the closed client, so they must go too.
        try {
            if (httpClient != null) {
                httpClient.close();
            }
        } catch (Exception ignored) {
        }
        httpClient = null;
        soapClients.clear();
    }

    public String connectionId() {
        return connectionId;
    }

    public boolean isConnected() {
        return httpClient != null;
    }

    public CloseableHttpClient getHttpClient() {
        return httpClient;
    }

    public String getSoapUrl() {
        return soapUrl;
    }

    public String getOdataUrl() {
        return odataUrl;
    }

    /** The OData address of the company (the service's default company when none is named). */
    public String getODataCompanyUrl() {
        // A quote is doubled as in an OData string literal before encoding, so a company named A'B
        // gives odataUrl/Company('A''B') in encoded form.
        return companyName == null ? odataUrl : odataUrl + "/Company('" + DynamicsNavUtils.encode(companyName.replace("'", "''")) + "')";
    }

    /** The client of a SOAP service of the company, of the given kind ("Page" or "Codeunit"), made once. */
    public DynamicsNavSoapClient getSoapClient(String kind, String service) {
        // Without a company, no company segment is added.
        String company = companyName == null ? "" : DynamicsNavUtils.encode(companyName) + "/";
        // For soapUrl .../ws, company CRONUS, kind Page and service Customer, this gives
        // .../ws/CRONUS/Page/Customer, with both names encoded.
        String address = soapUrl + "/" + company + kind + "/" + DynamicsNavUtils.encode(service);
        // The cached client keeps the HTTP client that was current when it was made.
        return soapClients.computeIfAbsent(address, a -> new DynamicsNavSoapClient(httpClient, a));
    }
}
