package org.mule.modules.salesforce.metadata.converter;

import org.mule.modules.salesforce.metadata.FieldValueConverterService;
import org.mule.modules.salesforce.metadata.converter.impl.Base64ValueConverter;
import org.mule.modules.salesforce.metadata.converter.impl.UnknownValueConverter;

/**
 * Hands out one converter per field type.
 * The converters of the typed fields come with the field value conversion issue.
 */
public class ValueConverterFactory {

    public ValueConverter createComplexTypeValueConverter(FieldValueConverterService fieldValueConverterService) {
        throw notYet();
    }

    public ValueConverter createUnknownValueConverter() {
        return new UnknownValueConverter();
    }

    public ValueConverter createDoubleValueConverter() {
        throw notYet();
    }

    public ValueConverter createIntegerValueConverter() {
        throw notYet();
    }

    public ValueConverter createDateValueConverter() {
        throw notYet();
    }

    public ValueConverter createDateTimeValueConverter() {
        throw notYet();
    }

    public ValueConverter createBooleanValueConverter() {
        throw notYet();
    }

    public ValueConverter createBase64ValueConverter() {
        return new Base64ValueConverter();
    }

    public ValueConverter createStringValueConverter() {
        throw notYet();
    }

    private static UnsupportedOperationException notYet() {
        return new UnsupportedOperationException("This field type is not converted yet");
    }
}
