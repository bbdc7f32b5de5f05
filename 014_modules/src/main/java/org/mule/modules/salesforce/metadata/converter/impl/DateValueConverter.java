package org.mule.modules.salesforce.metadata.converter.impl;

import java.time.LocalDate;
import java.time.ZoneOffset;
import java.util.Date;

import org.mule.modules.salesforce.metadata.converter.ValueConverter;

/**
 * For date fields: text "yyyy-MM-dd" becomes the Date of that day's start in UTC; any other value
 * is kept.
 */
public class DateValueConverter implements ValueConverter {

    @Override
    public Object convertValue(Object value) {
        if (value instanceof String) {
            return Date.from(LocalDate.parse((String) value).atStartOfDay(ZoneOffset.UTC).toInstant());
        }
        return value;
    }
}
