package org.mule.modules.dynamicsnav.utils;

import java.io.ByteArrayInputStream;
import java.io.IOException;
import java.net.URLEncoder;
import java.nio.charset.StandardCharsets;
import javax.xml.parsers.DocumentBuilderFactory;
import org.apache.http.HttpStatus;
import org.apache.http.client.methods.CloseableHttpResponse;
import org.apache.http.client.methods.HttpUriRequest;
import org.apache.http.impl.client.CloseableHttpClient;
import org.apache.http.util.EntityUtils;
import org.mule.modules.dynamicsnav.datasense.SoapServicesDataSenseResolver;
import org.mule.modules.dynamicsnav.exception.DynamicsNavAuthenticationException;
import org.mule.modules.dynamicsnav.exception.DynamicsNavException;
import org.w3c.dom.Document;

/**
 * Splits "Service||Operation" (an operation's metadata key id and its serviceOperation setting),
 * sends requests to the ERP service and reads its XML answers.
 */
public final class DynamicsNavUtils {

    private DynamicsNavUtils() {
    }

    public static String extractServiceFromMetaDataKeyId(String id) {
        return part(id, 0);
    }

    public static String extractOperationFromMetaDataKeyId(String id) {
        return part(id, 1);
    }

    private static String part(String id, int index) {
        int separator = id.indexOf(SoapServicesDataSenseResolver.KEY_SEPARATOR);
        if (separator < 0) {
            throw new IllegalArgumentException("Expected Service" + SoapServicesDataSenseResolver.KEY_SEPARATOR + "Operation but found: " + id);
        }
        return index == 0 ? id.substring(0, separator) : id.substring(separator + SoapServicesDataSenseResolver.KEY_SEPARATOR.length());
    }

    /**
     * Sends the request and returns the body of a successful answer (or of a SOAP fault); a refused sign-in throws
     * DynamicsNavAuthenticationException, any other error status DynamicsNavException.
     */
    public static String execute(CloseableHttpClient httpClient, HttpUriRequest request) throws IOException {
        try (CloseableHttpResponse response = httpClient.execute(request)) {
            int status = response.getStatusLine().getStatusCode();
            String body = response.getEntity() == null ? "" : EntityUtils.toString(response.getEntity(), StandardCharsets.UTF_8);
            if (status == HttpStatus.SC_UNAUTHORIZED) {
                throw new DynamicsNavAuthenticationException();
            }
            boolean soapFault = status == HttpStatus.SC_INTERNAL_SERVER_ERROR && body.contains("Fault>");
            if (status >= 300 && !soapFault) {
                throw new DynamicsNavException(request.getURI() + " answered " + status + ": " + body);
            }
            return body;
        }
    }

    /** An XML answer as a namespace-aware document. */
    public static Document parseXml(String xml) throws Exception {
        DocumentBuilderFactory factory = DocumentBuilderFactory.newInstance();
        factory.setNamespaceAware(true);
        return factory.newDocumentBuilder().parse(new ByteArrayInputStream(xml.getBytes(StandardCharsets.UTF_8)));
    }

    /** The text as one URL path segment or query value. */
    public static String encode(String text) {
        return URLEncoder.encode(text, StandardCharsets.UTF_8).replace("+", "%20");
    }
}
