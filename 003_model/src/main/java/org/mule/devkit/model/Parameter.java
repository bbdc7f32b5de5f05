package org.mule.devkit.model;

/**
 * A parameter of a method of the processed module; its javadoc is the method's {@code @param} text.
 */
public interface Parameter<P extends Method> extends Variable {
}
