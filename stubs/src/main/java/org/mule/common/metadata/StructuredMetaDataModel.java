/* Stand-in for the ESB host API (not available here): a model made of named fields. */
package org.mule.common.metadata;

import java.util.List;
import org.mule.common.metadata.datatype.DataType;

public abstract class StructuredMetaDataModel extends AbstractMetaDataModel {

    protected StructuredMetaDataModel(DataType dataType) {
        super(dataType);
    }

    public abstract List<MetaDataField> getFields();

    @Override
    public String toString() {
        return getDataType() + getFields().toString();
    }
}
