/*
 * Holds converters keyed by field name and converts each value with the converter stored for its
 * field. Converters are added one field at a time by addConverterForField. When
 * convertValueForField finds no stored converter, it falls back to a base64 converter for an
 * Attachment's Body and to an unknown-value converter for everything else.
 */
package org.mule.modules.salesforce.metadata;

import java.util.HashMap;
import java.util.Map;

import org.apache.commons.lang.StringUtils;
import org.jetbrains.annotations.NotNull;
import org.jetbrains.annotations.Nullable;
import org.mule.modules.salesforce.metadata.converter.ValueConverter;
import org.mule.modules.salesforce.metadata.converter.impl.Base64ValueConverter;
import org.mule.modules.salesforce.metadata.converter.impl.UnknownValueConverter;
import org.slf4j.Logger;
import org.slf4j.LoggerFactory;

public class FieldValueConverterServiceImpl implements FieldValueConverterService {
    private static final Logger logger = LoggerFactory.getLogger(FieldValueConverterServiceImpl.class);

    private Map<String, ValueConverter> convertersMap = new HashMap<String, ValueConverter>();

    /**
     * Null or empty names are logged and ignored; a name that is already present gets the new
     * converter in place of the old one.
     */
    public void addConverterForField(@Nullable String fieldName, @NotNull ValueConverter valueConverter) {
        if (!StringUtils.isEmpty(fieldName)) {
            convertersMap.put(fieldName, valueConverter);
        } else {
            logger.error("Field name for which you want to add converter cannot be null or empty");
        }
    }

    @Override
    @Nullable
    public Object convertValueForField(@NotNull String sobjectType, @Nullable String fieldName, @Nullable Object valueAsObject) {
        ValueConverter valueConverter = getValueConverterByFieldName(fieldName);

        // A null field name also lands here, because no null key is ever stored; sobjectType must
        // not be null, or the equals call throws.
        if (valueConverter == null) {
            if (sobjectType.equals("Attachment") && "Body".equals(fieldName)) {
                valueConverter = new Base64ValueConverter();
            } else {
                valueConverter = new UnknownValueConverter();
            }
        }

        return valueConverter.convertValue(valueAsObject);
    }

    public ValueConverter getValueConverterByFieldName(String fieldName) {
        return convertersMap.get(fieldName);
    }
}
