/* Stand-in for the ESB host API (not available here): the plain object and field builder. */
package org.mule.common.metadata.builder;

import java.util.ArrayList;
import java.util.LinkedHashMap;
import java.util.List;
import java.util.Map;
import org.mule.common.metadata.DefaultDynamicObjectModel;
import org.mule.common.metadata.DefaultEnumMetaDataModel;
import org.mule.common.metadata.DefaultSimpleMetaDataModel;
import org.mule.common.metadata.MetaDataField;
import org.mule.common.metadata.MetaDataModel;
import org.mule.common.metadata.datatype.DataType;

class DefaultDynamicObjectBuilder<T> implements DynamicObjectFieldBuilder<T> {

    private final String name;
    private final Map<String, MetaDataBuilder<?>> fields = new LinkedHashMap<String, MetaDataBuilder<?>>();

    DefaultDynamicObjectBuilder(String name) {
        this.name = name;
    }

    static MetaDataBuilder<MetaDataModel> simple(final DataType dataType) {
        return new MetaDataBuilder<MetaDataModel>() {
            @Override
            public MetaDataModel build() {
                return new DefaultSimpleMetaDataModel(dataType);
            }
        };
    }

    @Override
    public DynamicObjectFieldBuilder<DefaultDynamicObjectBuilder<T>> addDynamicObjectField(String fieldName) {
        DefaultDynamicObjectBuilder<DefaultDynamicObjectBuilder<T>> field = new DefaultDynamicObjectBuilder<DefaultDynamicObjectBuilder<T>>(fieldName);
        fields.put(fieldName, field);
        return field;
    }

    @Override
    public ListMetaDataBuilder<DefaultDynamicObjectBuilder<T>> addList(String fieldName) {
        DefaultListMetaDataBuilder<DefaultDynamicObjectBuilder<T>> list = new DefaultListMetaDataBuilder<DefaultDynamicObjectBuilder<T>>();
        fields.put(fieldName, list);
        return list;
    }

    @Override
    public DynamicObjectBuilder<T> addSimpleField(String fieldName, DataType dataType) {
        fields.put(fieldName, simple(dataType));
        return this;
    }

    @Override
    public DynamicObjectBuilder<T> addEnumField(String fieldName, final List<String> values) {
        fields.put(fieldName, new MetaDataBuilder<MetaDataModel>() {
            @Override
            public MetaDataModel build() {
                return new DefaultEnumMetaDataModel(values);
            }
        });
        return this;
    }

    @Override
    public DynamicObjectBuilder<T> addPojoField(String fieldName, Class<?> pojoClass) {
        fields.put(fieldName, new PojoMetaDataBuilder<Object>(pojoClass));
        return this;
    }

    @Override
    public DefaultDynamicObjectModel build() {
        List<MetaDataField> built = new ArrayList<MetaDataField>();
        for (Map.Entry<String, MetaDataBuilder<?>> field : fields.entrySet()) {
            built.add(new MetaDataField(field.getKey(), field.getValue().build()));
        }
        return new DefaultDynamicObjectModel(name, built);
    }
}
