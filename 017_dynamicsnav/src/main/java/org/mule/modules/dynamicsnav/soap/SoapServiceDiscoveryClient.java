package org.mule.modules.dynamicsnav.soap;

import org.apache.http.impl.client.CloseableHttpClient;

/**
 * Reads the list of SOAP services.
 */
public class SoapServiceDiscoveryClient {

    public SoapServiceDiscoveryClient(CloseableHttpClient httpClient, String soapUrl) {
    }
}
