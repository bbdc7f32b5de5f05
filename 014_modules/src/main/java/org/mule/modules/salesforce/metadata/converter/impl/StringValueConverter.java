package org.mule.modules.salesforce.metadata.converter.impl;

import org.mule.modules.salesforce.metadata.converter.ValueConverter;

/**
 * For text fields: any value becomes its text; null stays null.
 */
public class StringValueConverter implements ValueConverter {

    @Override
    public Object convertValue(Object value) {
        return value == null ? null : String.valueOf(value);
    }
}
