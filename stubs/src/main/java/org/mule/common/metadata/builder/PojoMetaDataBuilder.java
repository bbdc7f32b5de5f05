/* Stand-in for the ESB host API (not available here): builds the model of a Java bean class. */
package org.mule.common.metadata.builder;

import org.mule.common.metadata.DefaultPojoMetaDataModel;

public class PojoMetaDataBuilder<T> implements MetaDataBuilder<DefaultPojoMetaDataModel> {

    private final Class<?> pojoClass;

    public PojoMetaDataBuilder(Class<?> pojoClass) {
        this.pojoClass = pojoClass;
    }

    @Override
    public DefaultPojoMetaDataModel build() {
        return new DefaultPojoMetaDataModel(pojoClass);
    }
}
