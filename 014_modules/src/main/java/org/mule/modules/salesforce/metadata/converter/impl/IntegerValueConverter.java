package org.mule.modules.salesforce.metadata.converter.impl;

import org.mule.modules.salesforce.metadata.converter.ValueConverter;

/**
 * For integer fields: text is parsed to an Integer; any other value is kept.
 */
public class IntegerValueConverter implements ValueConverter {

    @Override
    public Object convertValue(Object value) {
        return value instanceof String ? Integer.valueOf((String) value) : value;
    }
}
