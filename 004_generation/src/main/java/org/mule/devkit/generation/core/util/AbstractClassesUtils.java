package org.mule.devkit.generation.core.util;

import java.lang.reflect.Field;
import java.lang.reflect.Modifier;
import java.util.ArrayList;
import java.util.List;

import javax.xml.datatype.XMLGregorianCalendar;

public class AbstractClassesUtils {

    /**
     * True if any declared field's type is abstract, interfaces included. Primitive types report
     * the abstract modifier, so they are excluded. Inherited fields are not checked.
     */
    public static boolean containsAbstractElements(Class<?> clazz) {
        Boolean retVal = false;
        for (Field f : clazz.getDeclaredFields()) {
            retVal = retVal | (Modifier.isAbstract(f.getType().getModifiers()) && !f.getType().isPrimitive());
        }

        return retVal;
    }

    public static List<Class<?>> getAbstractElements(Class<?> clazz) {
        List<Class<?>> list = new ArrayList<Class<?>>();

        for (Field f : clazz.getDeclaredFields()) {
            // Primitive types report the abstract modifier, so they are excluded explicitly. Types
            // that List or XMLGregorianCalendar can be assigned to are skipped too, such as
            // Collection.
            if (Modifier.isAbstract(f.getType().getModifiers()) && !f.getType().isPrimitive() &&
                    !f.getType().isAssignableFrom(List.class) &&
                    !f.getType().isAssignableFrom(XMLGregorianCalendar.class)) {
                list.add(f.getType());
            }
        }

        return list;
    }
}
