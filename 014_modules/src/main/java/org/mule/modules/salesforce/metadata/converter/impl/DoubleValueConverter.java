package org.mule.modules.salesforce.metadata.converter.impl;

import org.mule.modules.salesforce.metadata.converter.ValueConverter;

/**
 * For double fields: text is parsed to a Double; any other value is kept.
 */
public class DoubleValueConverter implements ValueConverter {

    @Override
    public Object convertValue(Object value) {
        return value instanceof String ? Double.valueOf((String) value) : value;
    }
}
