package org.mule.modules.dynamicsnav.utils;

import org.mule.modules.dynamicsnav.datasense.SoapServicesDataSenseResolver;

/**
 * Splits "Service||Operation" (an operation's metadata key id and its serviceOperation setting).
 */
public final class DynamicsNavUtils {

    private DynamicsNavUtils() {
    }

    public static String extractServiceFromMetaDataKeyId(String id) {
        return part(id, 0);
    }

    public static String extractOperationFromMetaDataKeyId(String id) {
        return part(id, 1);
    }

    private static String part(String id, int index) {
        int separator = id.indexOf(SoapServicesDataSenseResolver.KEY_SEPARATOR);
        if (separator < 0) {
            throw new IllegalArgumentException("Expected Service" + SoapServicesDataSenseResolver.KEY_SEPARATOR + "Operation but found: " + id);
        }
        return index == 0 ? id.substring(0, separator) : id.substring(separator + SoapServicesDataSenseResolver.KEY_SEPARATOR.length());
    }
}
