package org.mule.modules.dynamicsnav.soap;

import java.lang.reflect.Field;
import java.lang.reflect.ParameterizedType;

/**
 * One XML-bound property of a class bound to a SOAP message: its XML name, its Java type and, for a
 * list, the type of its elements.
 */
public class XmlTypeField {

    private final String name;
    private final Field field;

    public XmlTypeField(String name, Field field) {
        this.name = name;
        this.field = field;
        field.setAccessible(true);
    }

    public String getName() {
        return name;
    }

    public Class getType() {
        return field.getType();
    }

    public Class getGenericType() {
        return field.getGenericType() instanceof ParameterizedType
            ? (Class) ((ParameterizedType) field.getGenericType()).getActualTypeArguments()[0]
            : Object.class;
    }

    public Object get(Object bean) throws IllegalAccessException {
        return field.get(bean);
    }

    public void set(Object bean, Object value) throws IllegalAccessException {
        field.set(bean, value);
    }
}
