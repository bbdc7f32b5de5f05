package org.mule.modules.salesforce.metadata.converter.impl;

import java.util.ArrayList;
import java.util.Collection;
import java.util.LinkedHashMap;
import java.util.List;
import java.util.Map;

import org.mule.modules.salesforce.metadata.FieldValueConverterService;
import org.mule.modules.salesforce.metadata.converter.ValueConverter;

/**
 * For related records (references, child relationships, address and location): a map is
 * converted entry by entry through the related type's service, a collection element by element;
 * any other value is kept.
 */
public class ComplexTypeValueConverter implements ValueConverter {

    /** The related service knows its type's converters, so no type name is passed on. */
    private static final String NESTED_TYPE = "";

    private final FieldValueConverterService fieldValueConverterService;

    public ComplexTypeValueConverter(FieldValueConverterService fieldValueConverterService) {
        this.fieldValueConverterService = fieldValueConverterService;
    }

    @Override
    public Object convertValue(Object value) {
        if (value instanceof Map) {
            Map<Object, Object> converted = new LinkedHashMap<Object, Object>();
            for (Map.Entry<?, ?> entry : ((Map<?, ?>) value).entrySet()) {
                converted.put(entry.getKey(), fieldValueConverterService.convertValueForField(NESTED_TYPE,
                        String.valueOf(entry.getKey()), entry.getValue()));
            }
            return converted;
        }
        if (value instanceof Collection) {
            List<Object> converted = new ArrayList<Object>();
            for (Object element : (Collection<?>) value) {
                converted.add(convertValue(element));
            }
            return converted;
        }
        return value;
    }
}
