/* Stand-in for the ESB host API (not available here): the shape of a value. */
package org.mule.common.metadata;

import org.mule.common.metadata.datatype.DataType;
import org.mule.common.metadata.property.MetaDataModelProperty;

public interface MetaDataModel {

    DataType getDataType();

    void addProperty(MetaDataModelProperty property);

    <T extends MetaDataModelProperty> T getProperty(Class<T> propertyClass);
}
