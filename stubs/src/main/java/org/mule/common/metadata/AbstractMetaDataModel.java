/* Stand-in for the ESB host API (not available here): the base of the plain models. */
package org.mule.common.metadata;

import java.util.ArrayList;
import java.util.List;
import org.mule.common.metadata.datatype.DataType;
import org.mule.common.metadata.property.MetaDataModelProperty;

public abstract class AbstractMetaDataModel implements MetaDataModel {

    private final DataType dataType;
    private final List<MetaDataModelProperty> properties = new ArrayList<MetaDataModelProperty>();

    protected AbstractMetaDataModel(DataType dataType) {
        this.dataType = dataType;
    }

    @Override
    public DataType getDataType() {
        return dataType;
    }

    @Override
    public void addProperty(MetaDataModelProperty property) {
        properties.add(property);
    }

    @Override
    public <T extends MetaDataModelProperty> T getProperty(Class<T> propertyClass) {
        for (MetaDataModelProperty property : properties) {
            if (propertyClass.isInstance(property)) {
                return propertyClass.cast(property);
            }
        }
        return null;
    }

    @Override
    public String toString() {
        return dataType.name();
    }
}
