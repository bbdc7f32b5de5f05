package org.mule.modules.dynamicsnav.soap;

import java.util.ArrayList;
import java.util.List;
import org.apache.http.client.methods.HttpGet;
import org.apache.http.impl.client.CloseableHttpClient;
import org.mule.modules.dynamicsnav.utils.DynamicsNavUtils;
import org.w3c.dom.Element;
import org.w3c.dom.NodeList;

/**
 * Reads the list of SOAP services published at the SOAP address: &lt;Service type="Page|Codeunit" name="..."/&gt;.
 */
public class SoapServiceDiscoveryClient {

    private final CloseableHttpClient httpClient;
    private final String soapUrl;

    public SoapServiceDiscoveryClient(CloseableHttpClient httpClient, String soapUrl) {
        this.httpClient = httpClient;
        this.soapUrl = soapUrl;
    }

    /** The names of the services of one kind ("Page" or "Codeunit"). */
    public List<String> getServicesNames(String kind) throws Exception {
        NodeList services = DynamicsNavUtils.parseXml(DynamicsNavUtils.execute(httpClient, new HttpGet(soapUrl))).getElementsByTagName("Service");
        List<String> names = new ArrayList<String>();
        for (int i = 0; i < services.getLength(); i++) {
            Element service = (Element) services.item(i);
            if (kind.equals(service.getAttribute("type"))) {
                names.add(service.getAttribute("name"));
            }
        }
        return names;
    }
}
