/* Stand-in for the ESB host API (not available here): describes the elements of a list. */
package org.mule.common.metadata.builder;

import org.mule.common.metadata.DefaultListMetaDataModel;
import org.mule.common.metadata.datatype.DataType;

public interface ListMetaDataBuilder<T> extends MetaDataBuilder<DefaultListMetaDataModel> {

    DynamicObjectBuilder<? extends ListMetaDataBuilder<T>> ofDynamicObject(String name);

    ListMetaDataBuilder<T> ofSimpleField(DataType dataType);
}
