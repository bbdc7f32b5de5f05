/* Stand-in for the ESB host API (not available here): the plain list builder. */
package org.mule.common.metadata.builder;

import org.mule.common.metadata.DefaultListMetaDataModel;
import org.mule.common.metadata.datatype.DataType;

class DefaultListMetaDataBuilder<T> implements ListMetaDataBuilder<T> {

    private MetaDataBuilder<?> element;

    @Override
    public DynamicObjectBuilder<DefaultListMetaDataBuilder<T>> ofDynamicObject(String name) {
        DefaultDynamicObjectBuilder<DefaultListMetaDataBuilder<T>> object = new DefaultDynamicObjectBuilder<DefaultListMetaDataBuilder<T>>(name);
        element = object;
        return object;
    }

    @Override
    public ListMetaDataBuilder<T> ofSimpleField(DataType dataType) {
        element = DefaultDynamicObjectBuilder.simple(dataType);
        return this;
    }

    @Override
    public DefaultListMetaDataModel build() {
        return new DefaultListMetaDataModel(element.build());
    }
}
