/*
 * Lists the Page services for DataSense and supplies their SOAP clients from the connection's
 * cache.
 */
package org.mule.modules.dynamicsnav.datasense;

import java.util.List;
import org.mule.modules.dynamicsnav.soap.DynamicsNavSoapClient;

/**
 * DataSense of the Page services: one key per service and operation.
 */
public class PageServicesDataSenseResolver extends SoapServicesDataSenseResolver {

    @Override
    protected List<String> getServicesNames() throws Exception {
        return getDiscoveryClient().getServicesNames("Page");
    }

    @Override
    protected DynamicsNavSoapClient getServiceClient(String serviceName) {
        // The kind Page selects the Page path segment of the service address.
        return getConnector().getConfig().getSoapClient("Page", serviceName);
    }
}
