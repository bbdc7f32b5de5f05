package org.mule.devkit.utils;

import org.apache.commons.lang.StringUtils;

/**
 * Names of generated members.
 */
public final class NameUtils {

    private NameUtils() {
    }

    /**
     * The getter the code model generates for a field of this name: "get" and the capitalised
     * name, for booleans too.
     */
    public static String buildGetter(String fieldName) {
        return "get" + StringUtils.capitalize(fieldName);
    }
}
