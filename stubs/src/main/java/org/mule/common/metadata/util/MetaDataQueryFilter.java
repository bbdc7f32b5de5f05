/* Stand-in for the ESB host API (not available here): narrows the metadata of a queried type (or a list of it) to the fields a query selects. */
package org.mule.common.metadata.util;

import java.util.ArrayList;
import java.util.List;
import org.mule.common.metadata.DefaultDynamicObjectModel;
import org.mule.common.metadata.DefaultListMetaDataModel;
import org.mule.common.metadata.DefaultMetaData;
import org.mule.common.metadata.MetaData;
import org.mule.common.metadata.MetaDataField;
import org.mule.common.metadata.MetaDataModel;
import org.mule.common.query.Field;

public class MetaDataQueryFilter {

    private final MetaData metaData;
    private final List<Field> fields;

    public MetaDataQueryFilter(MetaData metaData, List<Field> fields) {
        this.metaData = metaData;
        this.fields = fields;
    }

    public MetaData doFilter() {
        return new DefaultMetaData(filter(metaData.getPayload()));
    }

    private MetaDataModel filter(MetaDataModel model) {
        if (model instanceof DefaultListMetaDataModel) {
            DefaultListMetaDataModel list = (DefaultListMetaDataModel) model;
            DefaultListMetaDataModel filtered = new DefaultListMetaDataModel(filter(list.getElementModel()));
            filtered.setImplementationClass(list.getImplementationClass());
            return filtered;
        }
        if (!(model instanceof DefaultDynamicObjectModel)) {
            return model;
        }
        List<String> names = new ArrayList<String>();
        for (Field field : fields) {
            if ("*".equals(field.getName())) {
                return model;
            }
            names.add(field.getName());
        }
        List<MetaDataField> kept = new ArrayList<MetaDataField>();
        for (MetaDataField field : ((DefaultDynamicObjectModel) model).getFields()) {
            if (names.contains(field.getName())) {
                kept.add(field);
            }
        }
        return new DefaultDynamicObjectModel(((DefaultDynamicObjectModel) model).getName(), kept);
    }
}
