package org.mule.modules.salesforce.category.converter;

/**
 * Generic interface for implementation of Converters.
 *
 */
public interface Converter<I, O> {

    /**
     * Perform conversion.
     *
     * @param valueToBeConverted - given value to be converted.
     * @return converted value.
     */
    O convert(I valueToBeConverted);

}
