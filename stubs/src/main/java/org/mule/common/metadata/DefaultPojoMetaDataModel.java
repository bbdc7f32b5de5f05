/* Stand-in for the ESB host API (not available here): the model of a Java bean class: one field per bean property. */
package org.mule.common.metadata;

import java.beans.IntrospectionException;
import java.beans.Introspector;
import java.beans.PropertyDescriptor;
import java.util.ArrayList;
import java.util.List;
import org.mule.common.metadata.datatype.DataType;
import org.mule.common.metadata.datatype.DataTypeFactory;

public class DefaultPojoMetaDataModel extends StructuredMetaDataModel implements PojoMetaDataModel {

    private final Class<?> pojoClass;

    public DefaultPojoMetaDataModel(Class<?> pojoClass) {
        super(DataType.POJO);
        this.pojoClass = pojoClass;
    }

    @Override
    public Class<?> getPojoClass() {
        return pojoClass;
    }

    /** Read on each call, so that a class that refers to itself does not recurse. */
    @Override
    public List<MetaDataField> getFields() {
        List<MetaDataField> fields = new ArrayList<MetaDataField>();
        try {
            for (PropertyDescriptor property : Introspector.getBeanInfo(pojoClass, Object.class).getPropertyDescriptors()) {
                Class<?> type = property.getPropertyType();
                if (type == null) {
                    continue;
                }
                DataType dataType = DataTypeFactory.getInstance().getDataType(type);
                fields.add(new MetaDataField(property.getName(),
                        dataType == DataType.POJO ? new DefaultPojoMetaDataModel(type) : new DefaultSimpleMetaDataModel(dataType)));
            }
        } catch (IntrospectionException e) {
            throw new IllegalArgumentException(e);
        }
        return fields;
    }

    @Override
    public String toString() {
        return pojoClass.getSimpleName();
    }
}
