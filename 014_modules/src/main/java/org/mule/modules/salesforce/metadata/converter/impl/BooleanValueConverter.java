package org.mule.modules.salesforce.metadata.converter.impl;

import org.mule.modules.salesforce.metadata.converter.ValueConverter;

/**
 * For boolean fields: text is parsed to a Boolean ("true" in any case is true); any other value
 * is kept.
 */
public class BooleanValueConverter implements ValueConverter {

    @Override
    public Object convertValue(Object value) {
        return value instanceof String ? Boolean.valueOf((String) value) : value;
    }
}
