package org.mule.modules.salesforce.metadata.converter;

/**
 * Converts a raw field value to the Java type of its field.
 */
public interface ValueConverter {

    Object convertValue(Object value);
}
