package org.mule.modules.dynamicsnav.datasense;

import java.util.List;
import org.mule.common.metadata.MetaData;
import org.mule.common.metadata.MetaDataKey;
import org.mule.modules.dynamicsnav.DynamicsNavConnector;

/**
 * DataSense of the OData entity sets.
 */
public class ODataServicesDataSenseResolver {

    private DynamicsNavConnector connector;

    public void setConnector(DynamicsNavConnector connector) {
        this.connector = connector;
    }

    public List<MetaDataKey> getMetaDataKeys() throws Exception {
        throw new UnsupportedOperationException("getMetaDataKeys");
    }

    public MetaData getMetaData(MetaDataKey key) throws Exception {
        throw new UnsupportedOperationException("getMetaData");
    }
}
