/* Stand-in for the ESB host API (not available here): a value taken from a fixed list of values. */
package org.mule.common.metadata;

import java.util.List;

import org.mule.common.metadata.datatype.DataType;

public class DefaultEnumMetaDataModel extends AbstractMetaDataModel {

    private final List<String> values;

    public DefaultEnumMetaDataModel(List<String> values) {
        super(DataType.ENUM);
        this.values = values;
    }

    public List<String> getValues() {
        return values;
    }

    @Override
    public String toString() {
        return "ENUM" + values;
    }
}
