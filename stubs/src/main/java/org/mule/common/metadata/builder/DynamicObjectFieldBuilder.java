/* Stand-in for the ESB host API (not available here): a field that is itself an object described at run time. */
package org.mule.common.metadata.builder;

public interface DynamicObjectFieldBuilder<T> extends DynamicObjectBuilder<T> {
}
