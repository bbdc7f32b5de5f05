package org.mule.modules.dynamicsnav.soap;

import java.util.List;

/**
 * Client of one SOAP service.
 */
public class DynamicsNavSoapClient {

    public List<String> getOperationsNames() {
        throw new UnsupportedOperationException("getOperationsNames");
    }

    public Class getOperationInputType(String operation) {
        throw new UnsupportedOperationException("getOperationInputType");
    }

    public Class getOperationOutputType(String operation) {
        throw new UnsupportedOperationException("getOperationOutputType");
    }
}
