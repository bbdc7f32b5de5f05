/* Stand-in for the ESB host API (not available here): a map whose keys are known fields. */
package org.mule.common.metadata;

import java.util.List;
import org.mule.common.metadata.datatype.DataType;

public class DefaultDefinedMapMetaDataModel extends StructuredMetaDataModel {

    private final List<MetaDataField> fields;

    public DefaultDefinedMapMetaDataModel(List<MetaDataField> fields) {
        super(DataType.MAP);
        this.fields = fields;
    }

    @Override
    public List<MetaDataField> getFields() {
        return fields;
    }
}
