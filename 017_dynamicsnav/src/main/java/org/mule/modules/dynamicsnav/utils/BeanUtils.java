/*
 * Converts between plain maps and lists and the JAXB-annotated classes generated for SOAP
 * messages. getXmlTypeFields fixes the property names, taking XML names and putting inherited
 * fields first. toBean uses those names together with convert to build a request object from a
 * map, recursing into nested maps and lists. toPlain walks a response object back into
 * LinkedHashMaps in field order, so both directions agree on names.
 */
package org.mule.modules.dynamicsnav.utils;

import java.lang.reflect.Field;
import java.lang.reflect.Modifier;
import java.math.BigDecimal;
import java.math.BigInteger;
import java.util.ArrayList;
import java.util.Collection;
import java.util.LinkedHashMap;
import java.util.List;
import java.util.Map;
import javax.xml.datatype.DatatypeFactory;
import javax.xml.datatype.XMLGregorianCalendar;
import javax.xml.bind.annotation.XmlAttribute;
import javax.xml.bind.annotation.XmlElement;
import org.mule.common.metadata.datatype.DataType;
import org.mule.common.metadata.datatype.DataTypeFactory;
import org.mule.modules.dynamicsnav.soap.XmlTypeField;

/**
 * Reads the XML-bound properties of the classes bound to SOAP messages, and turns maps into such
 * objects and back.
 */
public final class BeanUtils {

    /**
     * This is the value JAXB annotations report when no name was given; in that case the Java
     * field name is kept.
     */
    private static final String DEFAULT_NAME = "##default";

    private BeanUtils() {
    }

    /**
     * The instance fields of the class and its superclasses, in declaration order, named as in XML.
     */
    public static List<XmlTypeField> getXmlTypeFields(Class type) {
        List<XmlTypeField> fields = new ArrayList<XmlTypeField>();
        // Superclass fields are collected first, so a class's own fields come after the inherited
        // ones; the recursion stops below Object, and stops at a null superclass for interfaces
        // and primitives.
        if (type.getSuperclass() != null && type.getSuperclass() != Object.class) {
            fields.addAll(getXmlTypeFields(type.getSuperclass()));
        }
        for (Field field : type.getDeclaredFields()) {
            if (Modifier.isStatic(field.getModifiers()) || field.isSynthetic()) {
                continue;
            }
            String name = field.getName();
            XmlElement element = field.getAnnotation(XmlElement.class);
            XmlAttribute attribute = field.getAnnotation(XmlAttribute.class);
            // An XmlElement name wins over an XmlAttribute name, and a field with neither keeps
            // its Java name.
            if (element != null && !DEFAULT_NAME.equals(element.name())) {
                name = element.name();
            } else if (attribute != null && !DEFAULT_NAME.equals(attribute.name())) {
                name = attribute.name();
            }
            fields.add(new XmlTypeField(name, field));
        }
        return fields;
    }

    public static boolean isPojo(Class type) {
        return DataTypeFactory.getInstance().getDataType(type) == DataType.POJO;
    }

    public static boolean isList(Class type) {
        return List.class.isAssignableFrom(type);
    }

    /**
     * A new object of the class with the map's values set by XML name; nested maps and lists become
     * nested objects and lists, and values are converted to the fields' types.
     */
    public static Object toBean(Map<String, Object> values, Class type) throws Exception {
        // The class needs a no-argument constructor; fields with no map entry keep their initial
        // values.
        Object bean = type.getDeclaredConstructor().newInstance();
        List<XmlTypeField> fields = getXmlTypeFields(type);
        for (Map.Entry<String, Object> value : values.entrySet()) {
            // A key with no matching XML name throws rather than being ignored, and the message
            // names both the class and the key.
            XmlTypeField field = fields.stream().filter(f -> f.getName().equals(value.getKey())).findFirst()
                .orElseThrow(() -> new IllegalArgumentException(type.getSimpleName() + " has no field " + value.getKey()));
            field.set(bean, convert(value.getValue(), field.getType(), field.getGenericType()));
        }
        return bean;
    }

    /** Objects of bound classes as maps by XML name (lists of them as lists); other values as they are. */
    public static Object toPlain(Object value) throws IllegalAccessException {
        if (value instanceof List) {
            List<Object> plain = new ArrayList<Object>();
            for (Object element : (List<?>) value) {
                plain.add(toPlain(element));
            }
            return plain;
        }
        if (value == null || !isPojo(value.getClass())) {
            return value;
        }
        Map<String, Object> plain = new LinkedHashMap<String, Object>();
        for (XmlTypeField field : getXmlTypeFields(value.getClass())) {
            plain.put(field.getName(), toPlain(field.get(value)));
        }
        return plain;
    }

    @SuppressWarnings("unchecked")
    private static Object convert(Object value, Class type, Class elementType) throws Exception {
        // Values already of the field's type pass through unchanged. Lists are the exception: they
        // are rebuilt so their elements get converted. A primitive field type never matches
        // isInstance, so an Integer 2 for an int field goes on to the number path, becoming
        // BigDecimal 2 and then int 2.
        if (value == null || type.isInstance(value) && !isList(type)) {
            return value;
        }
        if (isList(type) && value instanceof Collection) {
            List<Object> list = new ArrayList<Object>();
            for (Object element : (Collection<?>) value) {
                // Elements are converted to the list's type argument; because Object.class is
                // passed as their own element type, a list nested inside a list keeps its inner
                // items as they are.
                list.add(convert(element, elementType, Object.class));
            }
            return list;
        }
        if (value instanceof Map && isPojo(type)) {
            return toBean((Map<String, Object>) value, type);
        }
        // Every remaining case works from the value's text; only String uses it untrimmed.
        String text = value.toString().trim();
        if (type == String.class) {
            return value.toString();
        }
        if (type == Boolean.class || type == boolean.class) {
            return Boolean.valueOf(text);
        }
        if (XMLGregorianCalendar.class.isAssignableFrom(type)) {
            return DatatypeFactory.newInstance().newXMLGregorianCalendar(text);
        }
        // Numbers go through BigDecimal, so "12.5" becomes 12.5 exactly. The exact conversions
        // below throw ArithmeticException for a fraction or an out-of-range value, so "3.5" for an
        // int field fails instead of becoming 3. Non-numeric text throws NumberFormatException
        // here, before the target type is checked.
        BigDecimal number = new BigDecimal(text);
        if (type == Integer.class || type == int.class) {
            return number.intValueExact();
        }
        if (type == Long.class || type == long.class) {
            return number.longValueExact();
        }
        if (type == Double.class || type == double.class) {
            return number.doubleValue();
        }
        if (type == BigInteger.class) {
            return number.toBigIntegerExact();
        }
        if (type == BigDecimal.class) {
            return number;
        }
        throw new IllegalArgumentException("Cannot turn " + value + " into a " + type.getSimpleName());
    }
}
