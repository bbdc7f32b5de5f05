/*
 * Builds a bean from a map by property name: populate creates the instance with its no-argument
 * constructor and passes each entry whose key matches a bean property to set. set recurses through
 * populate and populateList for nested maps and lists of maps. Keys without a matching property
 * are ignored, and any failure, including a value of the wrong type, comes out as a
 * MappingException.
 */
package org.mule.devkit.unmapper;

import java.beans.Introspector;
import java.beans.PropertyDescriptor;
import java.lang.reflect.Method;
import java.lang.reflect.ParameterizedType;
import java.lang.reflect.Type;
import java.util.ArrayList;
import java.util.List;
import java.util.Map;

/**
 * Turns the maps a generated connector takes back into the beans its service expects: each entry
 * sets the bean property of that name, nested maps and lists of maps become beans of the
 * property's type.
 */
public class Unmapper {

    private Unmapper() {
    }

    @SuppressWarnings("unchecked")
    public static <T> T populate(Class<?> type, Map<String, Object> values) {
        try {
            Object bean = type.getDeclaredConstructor().newInstance();
            for (PropertyDescriptor property : Introspector.getBeanInfo(type).getPropertyDescriptors()) {
                // containsKey rather than a null check, so a key mapped to null still sets null,
                // while an absent key leaves the constructor's value.
                if (values.containsKey(property.getName())) {
                    set(bean, property, values.get(property.getName()));
                }
            }
            return (T) bean;
        } catch (Exception e) {
            throw new MappingException(e);
        }
    }

    public static <T> List<T> populateList(Class<?> type, List<Map<String, Object>> values) {
        List<T> beans = new ArrayList<T>();
        for (Map<String, Object> value : values) {
            beans.add(Unmapper.<T>populate(type, value));
        }
        return beans;
    }

    @SuppressWarnings("unchecked")
    private static void set(Object bean, PropertyDescriptor property, Object value) throws Exception {
        Method getter = property.getReadMethod();
        Method setter = property.getWriteMethod();
        // A property whose type is itself a Map receives the map unchanged.
        if (value instanceof Map && !Map.class.isAssignableFrom(property.getPropertyType())) {
            value = populate(property.getPropertyType(), (Map<String, Object>) value);
        } else if (value instanceof List && getter != null) {
            Type generic = getter.getGenericReturnType();
            // The element type comes from the getter's generic return type; a raw list or a
            // wildcard yields no Class, and the list is passed on unchanged.
            Type element = generic instanceof ParameterizedType ? ((ParameterizedType) generic).getActualTypeArguments()[0] : null;
            List<?> list = (List<?>) value;
            // Only the first element is tested, and an empty list stays as given.
            if (element instanceof Class && !list.isEmpty() && list.get(0) instanceof Map) {
                value = populateList((Class<?>) element, (List<Map<String, Object>>) value);
            }
            if (setter == null) {
                // JAXB lists have a getter only: fill the live list.
                ((List<Object>) getter.invoke(bean)).addAll((List<Object>) value);
                return;
            }
        }
        // Thrown here and wrapped by populate, like any error from invoke.
        if (setter == null) {
            throw new IllegalArgumentException("No setter for " + property.getName() + " in " + bean.getClass().getName());
        }
        setter.invoke(bean, value);
    }
}
