/* Stand-in for the ESB host API (not available here): the kinds of value a model describes. */
package org.mule.common.metadata.datatype;

public enum DataType {
    VOID, BOOLEAN, NUMBER, INTEGER, LONG, DOUBLE, FLOAT, DECIMAL, STRING, DATE, DATE_TIME, BYTE_ARRAY, STREAM,
    ENUM, POJO, MAP, LIST, DYNAMIC
}
