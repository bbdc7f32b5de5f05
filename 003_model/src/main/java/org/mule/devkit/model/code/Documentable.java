package org.mule.devkit.model.code;

/**
 * A generated class, method or field with its javadoc.
 */
public interface Documentable {

    GeneratedJavadoc javadoc();
}
