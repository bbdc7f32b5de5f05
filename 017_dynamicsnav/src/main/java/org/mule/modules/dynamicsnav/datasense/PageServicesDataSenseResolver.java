package org.mule.modules.dynamicsnav.datasense;

import java.util.List;
import org.mule.modules.dynamicsnav.soap.DynamicsNavSoapClient;

/**
 * DataSense of the Page services.
 */
public class PageServicesDataSenseResolver extends SoapServicesDataSenseResolver {

    @Override
    protected List<String> getServicesNames() throws Exception {
        throw new UnsupportedOperationException("getServicesNames");
    }

    @Override
    protected DynamicsNavSoapClient getServiceClient(String serviceName) {
        throw new UnsupportedOperationException("getServiceClient");
    }
}
