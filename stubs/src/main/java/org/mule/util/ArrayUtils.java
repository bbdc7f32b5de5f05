/* Stand-in for the ESB host utility API (not available here): array helpers. */
package org.mule.util;

import java.lang.reflect.Array;

public class ArrayUtils {

    /**
     * Copies the elements into a new array of the given component type.
     */
    public static Object toArrayOfComponentType(Object[] elements, Class<?> componentType) {
        Object result = Array.newInstance(componentType, elements.length);
        for (int i = 0; i < elements.length; i++) {
            Array.set(result, i, elements[i]);
        }
        return result;
    }
}
