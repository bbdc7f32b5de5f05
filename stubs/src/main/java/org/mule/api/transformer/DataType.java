/* Stand-in for the ESB host API (not available here): the type of data a transformer accepts or returns. */
package org.mule.api.transformer;

public interface DataType<T> {

    Class<T> getType();
}
