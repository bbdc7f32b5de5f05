/*
 * A metadata category. Its retriever turns any requested key into metadata for one dynamic object,
 * and CfgConnector names this class in its @MetaDataScope.
 */
package org.example.cfg;

import org.mule.api.annotations.MetaDataRetriever;
import org.mule.api.annotations.components.MetaDataCategory;
import org.mule.common.metadata.DefaultMetaData;
import org.mule.common.metadata.MetaData;
import org.mule.common.metadata.MetaDataKey;
import org.mule.common.metadata.builder.DefaultMetaDataBuilder;

@MetaDataCategory
public class CfgCategory {

    @MetaDataRetriever
    public MetaData describe(MetaDataKey key) throws Exception {
        DefaultMetaDataBuilder builder = new DefaultMetaDataBuilder();
        // The object is built from the key's id, so each key describes its own object.
        builder.createDynamicObject(key.getId());
        return new DefaultMetaData(builder.build());
    }
}
