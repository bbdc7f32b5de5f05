/*
 * Supplies metadata for Salesforce platform events, which are the sObjects whose API names end in
 * "__e". getMetaDataKeys runs a global describe through the inherited connector and turns each
 * matching sObject into a key. getMetaData and getOutputMetadata do four steps in order: store the
 * key, prepare the inherited builder manager, prepare an input or output enricher factory for the
 * key id, and compute the metadata. Native-query metadata is handed to NativeQueryMetadataBuilder.
 */
package org.mule.modules.salesforce.category;

import com.sforce.soap.partner.DescribeGlobalResult;
import com.sforce.soap.partner.DescribeGlobalSObjectResult;
import com.sforce.ws.ConnectionException;

import java.util.ArrayList;
import java.util.List;

import org.apache.commons.lang3.StringUtils;
import org.jetbrains.annotations.NotNull;
import org.mule.common.metadata.DefaultMetaDataKey;
import org.mule.common.metadata.MetaData;
import org.mule.common.metadata.MetaDataKey;
import org.mule.modules.salesforce.category.util.NativeQueryMetadataBuilder;
import org.mule.modules.salesforce.exception.SalesforceConnectionException;
import org.mule.modules.salesforce.exception.SalesforceException;

public class PlatformEventMetadataCategory extends AbstractMetadataCategory {

    public List<MetaDataKey> getMetaDataKeys() throws SalesforceException {
        List<MetaDataKey> keys = new ArrayList<>();

        //describe global
        DescribeGlobalResult describeGlobal;
        try {
            // A ConnectionException from the describe is rethrown as
            // SalesforceConnectionException, so callers only have to handle SalesforceException
            // types.
            describeGlobal = connector.describeGlobal(null);
        } catch (ConnectionException e) {
            throw new SalesforceConnectionException(e);
        }

        //get all SObjects
        if (describeGlobal != null) {
            DescribeGlobalSObjectResult[] sobjects = describeGlobal.getSobjects();
            String key;
            DefaultMetaDataKey dataKey;
            for (DescribeGlobalSObjectResult sobject : sobjects) {
                key = sobject.getName();

                // StringUtils.endsWith returns false for a null name, so sObjects without a name
                // are skipped.
                if (StringUtils.endsWith(key, "__e")) {
                    // Example: name "Order__e" with label "Order" gives id "Order__e" and display
                    // "Order (Order__e)".
                    String displayName = String.format("%s (%s)", sobject.getLabel(), key);
                    dataKey = new DefaultMetaDataKey(key, displayName);
                    keys.add(dataKey);
                }
            }
        }

        return keys;
    }

    public MetaData getOutputMetadata(@NotNull MetaDataKey key) throws SalesforceException {
        setCurrentMetadataKey(key);
        prepareDynamicMetadataBuilderManager();
        prepareOutputMetadataEnricherFactory(key.getId());
        return computeMetadata();
    }

    public MetaData getMetaData(@NotNull MetaDataKey key) throws SalesforceException {
        setCurrentMetadataKey(key);
        prepareDynamicMetadataBuilderManager();
        // The only difference from getOutputMetadata is that this prepares the input enricher
        // factory.
        prepareInputMetadataEnricherFactory(key.getId());
        return computeMetadata();
    }

    public MetaData getMetadataNativeQuery(MetaDataKey key) throws SalesforceException {
        NativeQueryMetadataBuilder nativeQueryMetadataBuilder = new NativeQueryMetadataBuilder(getConnector());
        return nativeQueryMetadataBuilder.buildMetadataNativeQuery(key);
    }
}
