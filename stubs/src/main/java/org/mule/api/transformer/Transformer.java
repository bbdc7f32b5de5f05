/* Stand-in for the ESB host API (not available here): converts a value from one type to another. */
package org.mule.api.transformer;

public interface Transformer {

    String getName();

    boolean isSourceTypeSupported(Class<?> type);

    Class<?> getReturnClass();

    Object transform(Object src) throws TransformerException;
}
