package org.mule.modules.dynamicsnav.connection;

import org.apache.http.impl.client.CloseableHttpClient;

/**
 * A connection to the ERP service.
 */
public abstract class ConnectionStrategy {

    private CloseableHttpClient httpClient;
    private String soapUrl;

    public CloseableHttpClient getHttpClient() {
        return httpClient;
    }

    public String getSoapUrl() {
        return soapUrl;
    }

    public void disconnect() {
    }

    public String connectionId() {
        return null;
    }

    public boolean isConnected() {
        return httpClient != null;
    }
}
