/* Stand-in for the ESB host API (not available here): adds fields to an object described at run time;. */
package org.mule.common.metadata.builder;

import java.util.List;

import org.mule.common.metadata.DefaultDynamicObjectModel;
import org.mule.common.metadata.datatype.DataType;

public interface DynamicObjectBuilder<T> extends MetaDataBuilder<DefaultDynamicObjectModel> {

    DynamicObjectFieldBuilder<? extends DynamicObjectBuilder<T>> addDynamicObjectField(String name);

    ListMetaDataBuilder<? extends DynamicObjectBuilder<T>> addList(String name);

    DynamicObjectBuilder<T> addSimpleField(String name, DataType dataType);

    DynamicObjectBuilder<T> addEnumField(String name, List<String> values);

    DynamicObjectBuilder<T> addPojoField(String name, Class<?> pojoClass);
}
