/* Stand-in for the ESB host API (not available here): a value of a simple type. */
package org.mule.common.metadata;

import org.mule.common.metadata.datatype.DataType;

public class DefaultSimpleMetaDataModel extends AbstractMetaDataModel {

    public DefaultSimpleMetaDataModel(DataType dataType) {
        super(dataType);
    }
}
