package org.mule.modules.salesforce;

import com.sforce.soap.partner.DescribeGlobalResult;
import com.sforce.soap.partner.DescribeSObjectResult;
import com.sforce.ws.ConnectionException;

import java.util.Map;

import org.mule.modules.salesforce.config.AbstractConfig;

/**
 * The connector: its operations run over the partner connection of its config (the connection
 * strategy set by the connection manager).
 */
public class SalesforceConnector {

    private AbstractConfig config;

    public AbstractConfig getConfig() {
        return config;
    }

    public void setConfig(AbstractConfig config) {
        this.config = config;
    }

    /**
     * Describes every object type of the org. Call headers are not supported; pass null.
     */
    public DescribeGlobalResult describeGlobal(Map<String, Object> headers) throws ConnectionException {
        return config.getPartnerConnection().describeGlobal();
    }

    /**
     * Describes one object type: its fields and child relationships. Call headers are not
     * supported; pass null.
     */
    public DescribeSObjectResult describeSobject(String type, Map<String, Object> headers) throws ConnectionException {
        return config.getPartnerConnection().describeSObject(type);
    }
}
