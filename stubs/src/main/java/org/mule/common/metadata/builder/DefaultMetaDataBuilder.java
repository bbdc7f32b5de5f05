/* Stand-in for the ESB host API (not available here): starts building a model; build() builds the object created last. */
package org.mule.common.metadata.builder;

import org.mule.common.metadata.MetaDataModel;

public class DefaultMetaDataBuilder implements MetaDataBuilder<MetaDataModel> {

    private MetaDataBuilder<?> last;

    public DynamicObjectBuilder<?> createDynamicObject(String name) {
        DefaultDynamicObjectBuilder<Object> builder = new DefaultDynamicObjectBuilder<Object>(name);
        last = builder;
        return builder;
    }

    public PojoMetaDataBuilder<?> createPojo(Class<?> pojoClass) {
        PojoMetaDataBuilder<Object> builder = new PojoMetaDataBuilder<Object>(pojoClass);
        last = builder;
        return builder;
    }

    @Override
    public MetaDataModel build() {
        return last.build();
    }
}
