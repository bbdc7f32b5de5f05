package org.mule.modules.salesforce.category;

import javax.inject.Inject;

import org.mule.common.metadata.MetaData;
import org.mule.common.metadata.MetaDataKey;
import org.mule.modules.salesforce.SalesforceConnector;
import org.mule.modules.salesforce.exception.SalesforceException;

/**
 * Builds the metadata of an object type step by step: the key, the builder manager, the
 * enricher factory, then one enricher per field.
 * The steps come with the metadata issue.
 */
public abstract class AbstractMetadataCategory {

    @Inject
    protected SalesforceConnector connector;

    public SalesforceConnector getConnector() {
        return connector;
    }

    public void setConnector(SalesforceConnector connector) {
        this.connector = connector;
    }

    protected void setCurrentMetadataKey(MetaDataKey key) {
        throw notYet();
    }

    protected void prepareDynamicMetadataBuilderManager() throws SalesforceException {
        throw notYet();
    }

    protected void prepareInputMetadataEnricherFactory(String sObjectType) throws SalesforceException {
        throw notYet();
    }

    protected void prepareOutputMetadataEnricherFactory(String sObjectType) throws SalesforceException {
        throw notYet();
    }

    protected MetaData computeMetadata() throws SalesforceException {
        throw notYet();
    }

    private static UnsupportedOperationException notYet() {
        return new UnsupportedOperationException("Metadata is not built yet");
    }
}
