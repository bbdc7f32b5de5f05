/* Stand-in for the ESB host API (not available here): why a metadata call failed. */
package org.mule.common.metadata;

import org.mule.common.FailureType;

public class MetaDataFailureType extends FailureType {

    public static final MetaDataFailureType ERROR_METADATA_KEYS_RETRIEVER = new MetaDataFailureType("ERROR_METADATA_KEYS_RETRIEVER");
    public static final MetaDataFailureType ERROR_METADATA_RETRIEVER = new MetaDataFailureType("ERROR_METADATA_RETRIEVER");

    protected MetaDataFailureType(String name) {
        super(name);
    }
}
