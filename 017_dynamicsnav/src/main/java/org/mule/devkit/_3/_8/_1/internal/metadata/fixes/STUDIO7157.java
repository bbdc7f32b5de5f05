package org.mule.devkit._3._8._1.internal.metadata.fixes;

import org.mule.common.metadata.MetaDataKey;
import org.mule.common.metadata.property.MetaDataModelProperty;
import org.mule.common.metadata.property.StructureIdentifierMetaDataModelProperty;

/**
 * Builds the property that ties an operation's metadata model to the key of its structure.
 */
public final class STUDIO7157 {

    private STUDIO7157() {
    }

    public static MetaDataModelProperty getStructureIdentifierMetaDataModelProperty(MetaDataKey key, boolean isDynamic, boolean isOutput) {
        return new StructureIdentifierMetaDataModelProperty(key, isDynamic);
    }
}
