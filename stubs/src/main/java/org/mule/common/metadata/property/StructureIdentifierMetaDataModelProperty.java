/* Stand-in for the ESB host API (not available here): ties a model to the key of its structure. */
package org.mule.common.metadata.property;

import org.mule.common.metadata.MetaDataKey;

public class StructureIdentifierMetaDataModelProperty implements MetaDataModelProperty {

    private final MetaDataKey metaDataKey;
    private final boolean dynamic;

    public StructureIdentifierMetaDataModelProperty(MetaDataKey metaDataKey, boolean dynamic) {
        this.metaDataKey = metaDataKey;
        this.dynamic = dynamic;
    }

    public MetaDataKey getMetaDataKey() {
        return metaDataKey;
    }

    public boolean isDynamic() {
        return dynamic;
    }
}
