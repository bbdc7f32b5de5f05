/*
 * Creates ValueConverter instances, a new object on each call, one kind per field type. A caller
 * picks the method that fits a field's type and then applies convertValue to raw values. Only the
 * complex-type converter holds state: the FieldValueConverterService it is given, through which it
 * converts each entry of a nested map.
 */
package org.mule.modules.salesforce.metadata.converter;

import org.mule.modules.salesforce.metadata.FieldValueConverterService;
import org.mule.modules.salesforce.metadata.converter.impl.Base64ValueConverter;
import org.mule.modules.salesforce.metadata.converter.impl.BooleanValueConverter;
import org.mule.modules.salesforce.metadata.converter.impl.ComplexTypeValueConverter;
import org.mule.modules.salesforce.metadata.converter.impl.DateTimeValueConverter;
import org.mule.modules.salesforce.metadata.converter.impl.DateValueConverter;
import org.mule.modules.salesforce.metadata.converter.impl.DoubleValueConverter;
import org.mule.modules.salesforce.metadata.converter.impl.IntegerValueConverter;
import org.mule.modules.salesforce.metadata.converter.impl.StringValueConverter;
import org.mule.modules.salesforce.metadata.converter.impl.UnknownValueConverter;

/**
 * Hands out one converter per field type.
 */
public class ValueConverterFactory {

    /**
     * Pass the service for the related type, not the caller's own. The converter sends each map
     * entry to it with an empty type name, so that service must find the field among its own
     * type's converters.
     */
    public ValueConverter createComplexTypeValueConverter(FieldValueConverterService fieldValueConverterService) {
        return new ComplexTypeValueConverter(fieldValueConverterService);
    }

    public ValueConverter createUnknownValueConverter() {
        return new UnknownValueConverter();
    }

    public ValueConverter createDoubleValueConverter() {
        return new DoubleValueConverter();
    }

    public ValueConverter createIntegerValueConverter() {
        return new IntegerValueConverter();
    }

    public ValueConverter createDateValueConverter() {
        return new DateValueConverter();
    }

    public ValueConverter createDateTimeValueConverter() {
        return new DateTimeValueConverter();
    }

    public ValueConverter createBooleanValueConverter() {
        return new BooleanValueConverter();
    }

    public ValueConverter createBase64ValueConverter() {
        return new Base64ValueConverter();
    }

    /**
     * Unlike the other typed converters, this one turns any non-null value into its text, not only
     * String input.
     */
    public ValueConverter createStringValueConverter() {
        return new StringValueConverter();
    }
}
