package org.mule.modules.salesforce.metadata.converter.impl;

import java.time.OffsetDateTime;
import java.time.format.DateTimeFormatter;
import java.time.format.DateTimeFormatterBuilder;
import java.time.temporal.ChronoField;
import java.util.GregorianCalendar;

import org.mule.modules.salesforce.metadata.converter.ValueConverter;

/**
 * For date-time fields: ISO-8601 text (e.g. "2026-01-31T10:15:00.000Z" or "...+0100"; UTC when no
 * offset is given) becomes a Calendar; any other value is kept.
 */
public class DateTimeValueConverter implements ValueConverter {

    private static final DateTimeFormatter FORMAT = new DateTimeFormatterBuilder()
            .append(DateTimeFormatter.ISO_LOCAL_DATE_TIME)
            .optionalStart().appendOffset("+HH:MM", "Z").optionalEnd()
            .optionalStart().appendOffset("+HHMM", "Z").optionalEnd()
            .parseDefaulting(ChronoField.OFFSET_SECONDS, 0)
            .toFormatter();

    @Override
    public Object convertValue(Object value) {
        if (value instanceof String) {
            return GregorianCalendar.from(OffsetDateTime.parse((String) value, FORMAT).toZonedDateTime());
        }
        return value;
    }
}
