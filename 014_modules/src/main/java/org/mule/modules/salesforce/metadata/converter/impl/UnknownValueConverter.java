package org.mule.modules.salesforce.metadata.converter.impl;

import org.mule.modules.salesforce.metadata.converter.ValueConverter;

/**
 * For fields of no known type: the value is kept as it is.
 */
public class UnknownValueConverter implements ValueConverter {

    @Override
    public Object convertValue(Object value) {
        return value;
    }
}
