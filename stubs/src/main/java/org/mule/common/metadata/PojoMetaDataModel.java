/* Stand-in for the ESB host API (not available here): the model of a Java bean class. */
package org.mule.common.metadata;

import java.util.List;

public interface PojoMetaDataModel extends MetaDataModel {

    Class<?> getPojoClass();

    List<MetaDataField> getFields();
}
