/*
 * Lists the Codeunit services for DataSense and supplies their SOAP clients from the connection's
 * cache.
 */
package org.mule.modules.dynamicsnav.datasense;

import java.util.List;
import org.mule.modules.dynamicsnav.soap.DynamicsNavSoapClient;

/**
 * DataSense of the Codeunit services: one key per service and operation.
 */
public class CodeunitServicesDataSenseResolver extends SoapServicesDataSenseResolver {

    @Override
    protected List<String> getServicesNames() throws Exception {
        return getDiscoveryClient().getServicesNames("Codeunit");
    }

    @Override
    protected DynamicsNavSoapClient getServiceClient(String serviceName) {
        // The client comes from the config's cache, so DataSense and the operations share it.
        return getConnector().getConfig().getSoapClient("Codeunit", serviceName);
    }
}
