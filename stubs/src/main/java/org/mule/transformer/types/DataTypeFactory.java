/* Stand-in for the ESB host API (not available here): makes data types from classes. */
package org.mule.transformer.types;

import org.mule.api.transformer.DataType;

public class DataTypeFactory {

    public static <T> DataType<T> create(Class<T> type) {
        return () -> type;
    }
}
