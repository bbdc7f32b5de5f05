/* Stand-in for the ESB host API (not available here): maps Java classes to data types. */
package org.mule.common.metadata.datatype;

import java.io.InputStream;
import java.math.BigDecimal;
import java.math.BigInteger;
import java.util.Calendar;
import java.util.Collection;
import java.util.Date;
import java.util.Map;
import javax.xml.datatype.XMLGregorianCalendar;

public class DataTypeFactory {

    private static final DataTypeFactory INSTANCE = new DataTypeFactory();

    public static DataTypeFactory getInstance() {
        return INSTANCE;
    }

    public DataType getDataType(Class<?> type) {
        if (type == void.class || type == Void.class) {
            return DataType.VOID;
        }
        if (type == boolean.class || type == Boolean.class) {
            return DataType.BOOLEAN;
        }
        if (type == int.class || type == Integer.class || type == short.class || type == Short.class
                || type == byte.class || type == Byte.class) {
            return DataType.INTEGER;
        }
        if (type == long.class || type == Long.class) {
            return DataType.LONG;
        }
        if (type == double.class || type == Double.class) {
            return DataType.DOUBLE;
        }
        if (type == float.class || type == Float.class) {
            return DataType.FLOAT;
        }
        if (type == BigDecimal.class || type == BigInteger.class) {
            return DataType.DECIMAL;
        }
        if (Number.class.isAssignableFrom(type)) {
            return DataType.NUMBER;
        }
        if (CharSequence.class.isAssignableFrom(type) || type == char.class || type == Character.class) {
            return DataType.STRING;
        }
        if (Date.class.isAssignableFrom(type) || Calendar.class.isAssignableFrom(type)
                || XMLGregorianCalendar.class.isAssignableFrom(type)) {
            return DataType.DATE_TIME;
        }
        if (type == byte[].class) {
            return DataType.BYTE_ARRAY;
        }
        if (InputStream.class.isAssignableFrom(type)) {
            return DataType.STREAM;
        }
        if (type.isEnum()) {
            return DataType.ENUM;
        }
        if (Map.class.isAssignableFrom(type)) {
            return DataType.MAP;
        }
        if (Collection.class.isAssignableFrom(type) || type.isArray()) {
            return DataType.LIST;
        }
        return DataType.POJO;
    }
}
