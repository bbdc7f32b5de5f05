package org.mule.devkit.generation.core.util;

import com.google.common.primitives.Primitives;

import java.util.Arrays;

public class FieldUtils {

    /**
     * Includes String in several spellings, so text types count as primitive in
     * isPrimitive(String).
     */
    private static String[] primitives = {
            "byte", "boolean", "int", "long", "float", "double", "string", "void", "java.lang.String", "String", "Boolean"
    };

    private static String[] reservedNames = {
            "name", "value"
    };

    /**
     * Reserved names get the simple class name appended, e.g. name in class Account becomes
     * nameAccount. Other names are returned unchanged.
     */
    public static String getFieldName(String name, Class<?> clazz) {
        String fieldName = name;
        if (isReserved(fieldName)) {
            fieldName = fieldName + clazz.getSimpleName();
        }

        return fieldName;
    }

    public static boolean isPrimitive(Class<?> clazz) {
        // Wrapper types such as Integer also count as primitive.
        return clazz.isPrimitive() || Arrays.asList(primitives).contains(clazz.getName()) || Primitives.isWrapperType(clazz);
    }

    public static boolean isPrimitive(String className) {
        return Arrays.asList(primitives).contains(className);
    }

    /**
     * The input must be non-empty and non-null, or this throws; e.g. foo becomes Foo.
     */
    public static String upperFirstChar(String name) {
        return name.substring(0, 1).toUpperCase() + name.substring(1);
    }

    public static String lowerFirstChar(String name) {
        return name.substring(0, 1).toLowerCase() + name.substring(1);
    }

    /**
     * Lower camel case of a type or XML name, e.g. StockQuotePortType becomes stockQuotePortType
     * and stock-quote.symbol becomes stockQuoteSymbol.
     */
    public static String toLowerCamel(String name) {
        String[] parts = name.split("[-.]+");
        String result = lowerFirstChar(parts[0]);
        for (int i = 1; i < parts.length; i++) {
            result += parts[i].isEmpty() ? "" : upperFirstChar(parts[i]);
        }
        return result;
    }

    public static boolean isReserved(String fieldName) {
        return Arrays.asList(reservedNames).contains(fieldName);
    }

    /**
     * Transforms a camel case string (testString) into its lower case hyphen separated string (test-string)
     *
     * @param camelCaseName string in camel case
     * @return the lower case hyphen separated string
     */
    public static String uncamel(String camelCaseName) {
        String result = "";

        // Splits before every upper case letter except the first character, so each capital in a
        // run is split off on its own: testString gives test-string, getURL gives get-u-r-l.
        String[] parts = camelCaseName.split("(?<!^)(?=[A-Z])");
        for (int i = 0; i < parts.length; i++) {
            result += parts[i].toLowerCase() + (i < parts.length - 1 ? "-" : "");
        }
        return result;
    }

    /**
     * Transforms a camel case string (testString) into its underscore separated string (test_String),
     * keeping runs of single upper case letters together
     *
     * @param camelCaseName string in camel case
     * @return the underscore separated string
     */
    public static String toEnumName(String camelCaseName) {

        String result = "";

        // Single letter parts are joined into one block. For example, getURLValue splits into get,
        // U, R, L, Value and becomes get_URL_Value, keeping the case.
        String[] parts = camelCaseName.split("(?<!^)(?=[A-Z])");
        boolean wasSizeOne = false;
        for (int i = 0; i < parts.length; i++) {
            if (parts[i].length() == 1) {
                result += parts[i];
                wasSizeOne = true;
            } else {
                result += (wasSizeOne ? "_" : "") + parts[i] + (i < parts.length - 1 ? "_" : "");
                wasSizeOne = false;
            }

        }
        return result;
    }
}
