package org.mule.devkit.model;

import java.lang.annotation.Annotation;

import javax.lang.model.type.TypeMirror;

/**
 * An element of the processed module: a type, a field, a parameter or a method. Two wrappers of
 * the same element are equal, so products registered under one are found under the other.
 */
public interface Identifiable {

    String getName();

    <A extends Annotation> A getAnnotation(Class<A> annotation);

    TypeMirror asTypeMirror();

    /**
     * The type itself for a type, the declared type of a field or parameter (boxed for a
     * primitive), the enclosing type of a method.
     */
    Type asType();
}
