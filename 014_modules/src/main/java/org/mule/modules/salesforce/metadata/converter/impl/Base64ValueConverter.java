package org.mule.modules.salesforce.metadata.converter.impl;

import java.util.Base64;

import org.mule.modules.salesforce.metadata.converter.ValueConverter;

/**
 * For base64 fields: text is decoded to its bytes; any other value is kept.
 */
public class Base64ValueConverter implements ValueConverter {

    @Override
    public Object convertValue(Object value) {
        if (value instanceof String) {
            return Base64.getMimeDecoder().decode((String) value);
        }
        return value;
    }
}
