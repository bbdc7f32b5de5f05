/* Stand-in for the ESB host API (not available here): a plain metadata key. */
package org.mule.common.metadata;

import java.util.ArrayList;
import java.util.List;
import org.mule.common.metadata.key.property.MetaDataKeyProperty;

public class DefaultMetaDataKey implements MetaDataKey {

    private final String id;
    private final String displayName;
    private String category;
    private final List<MetaDataKeyProperty> properties = new ArrayList<MetaDataKeyProperty>();

    public DefaultMetaDataKey(String id, String displayName) {
        this.id = id;
        this.displayName = displayName;
    }

    @Override
    public String getId() {
        return id;
    }

    @Override
    public String getDisplayName() {
        return displayName;
    }

    @Override
    public String getCategory() {
        return category;
    }

    public void setCategory(String category) {
        this.category = category;
    }

    public void addProperty(MetaDataKeyProperty property) {
        properties.add(property);
    }

    @Override
    public <T extends MetaDataKeyProperty> T getProperty(Class<T> propertyClass) {
        for (MetaDataKeyProperty property : properties) {
            if (propertyClass.isInstance(property)) {
                return propertyClass.cast(property);
            }
        }
        return null;
    }

    @Override
    public boolean equals(Object other) {
        return other instanceof MetaDataKey && id.equals(((MetaDataKey) other).getId());
    }

    @Override
    public int hashCode() {
        return id.hashCode();
    }

    @Override
    public String toString() {
        return id;
    }
}
