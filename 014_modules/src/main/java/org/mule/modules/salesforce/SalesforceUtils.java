package org.mule.modules.salesforce;

import java.util.Arrays;
import java.util.Collections;
import java.util.List;
import java.util.Map;

import org.mule.modules.salesforce.exception.SalesforceException;

/**
 * Helpers shared by the connector's parts.
 * Reading Apex classes from the org comes with the Apex issue.
 */
public final class SalesforceUtils {

    /**
     * Names of the Apex primitive types; a type with one of these names is no custom class.
     */
    public static final List<String> apexPrimitives = Collections.unmodifiableList(Arrays.asList(
            "Blob", "Boolean", "Date", "Datetime", "Decimal", "Double", "Id", "Integer", "Long", "Object",
            "String", "Time", "void"));

    private SalesforceUtils() {
    }

    /**
     * Reads the ApexClass rows with the given names, each as a map of its fields (with "Body").
     */
    public static List<Map<String, Object>> getApexClassesData(SalesforceConnector connector, List<String> classNames,
                                                             boolean flag) throws SalesforceException {
        throw new UnsupportedOperationException("Apex classes are not read yet");
    }
}
