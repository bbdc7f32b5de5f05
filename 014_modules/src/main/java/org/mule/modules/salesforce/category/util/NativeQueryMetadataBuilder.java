package org.mule.modules.salesforce.category.util;

import org.mule.common.metadata.MetaData;
import org.mule.common.metadata.MetaDataKey;
import org.mule.modules.salesforce.SalesforceConnector;
import org.mule.modules.salesforce.exception.SalesforceException;

/**
 * Builds the metadata of a native (SOQL) query's result from the fields it selects.
 * The building itself comes with the metadata issue.
 */
public class NativeQueryMetadataBuilder {

    private final SalesforceConnector connector;

    public NativeQueryMetadataBuilder(SalesforceConnector connector) {
        this.connector = connector;
    }

    public MetaData buildMetadataNativeQuery(MetaDataKey key) throws SalesforceException {
        throw new UnsupportedOperationException("Native query metadata is not built yet");
    }
}
