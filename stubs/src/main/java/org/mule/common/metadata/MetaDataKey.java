/* Stand-in for the ESB host API (not available here): the key of a metadata type. */
package org.mule.common.metadata;

import org.mule.common.metadata.key.property.MetaDataKeyProperty;

public interface MetaDataKey {

    String getId();

    String getDisplayName();

    String getCategory();

    <T extends MetaDataKeyProperty> T getProperty(Class<T> propertyClass);
}
