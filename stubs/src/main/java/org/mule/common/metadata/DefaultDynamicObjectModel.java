/* Stand-in for the ESB host API (not available here): a named object whose fields are described at run time. */
package org.mule.common.metadata;

import java.util.List;
import org.mule.common.metadata.datatype.DataType;

public class DefaultDynamicObjectModel extends StructuredMetaDataModel {

    private final String name;
    private final List<MetaDataField> fields;

    public DefaultDynamicObjectModel(String name, List<MetaDataField> fields) {
        super(DataType.DYNAMIC);
        this.name = name;
        this.fields = fields;
    }

    public String getName() {
        return name;
    }

    @Override
    public List<MetaDataField> getFields() {
        return fields;
    }

    @Override
    public String toString() {
        return name + fields;
    }
}
