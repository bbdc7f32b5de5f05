package org.mule.modules.dynamicsnav.utils;

import java.lang.reflect.Field;
import java.lang.reflect.Modifier;
import java.util.ArrayList;
import java.util.List;
import javax.xml.bind.annotation.XmlAttribute;
import javax.xml.bind.annotation.XmlElement;
import org.mule.common.metadata.datatype.DataType;
import org.mule.common.metadata.datatype.DataTypeFactory;
import org.mule.modules.dynamicsnav.soap.XmlTypeField;

/**
 * Reads the XML-bound properties of the classes bound to SOAP messages.
 */
public final class BeanUtils {

    private static final String DEFAULT_NAME = "##default";

    private BeanUtils() {
    }

    /**
     * The instance fields of the class and its superclasses, in declaration order, named as in XML.
     */
    public static List<XmlTypeField> getXmlTypeFields(Class type) {
        List<XmlTypeField> fields = new ArrayList<XmlTypeField>();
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
}
