package org.mule.devkit.model;

import java.util.List;

import javax.lang.model.type.TypeMirror;

/**
 * A method of a class of the processed module.
 */
public interface Method<T extends Type> extends Identifiable, Documentable {

    List<Parameter<Method<T>>> getParameters();

    TypeMirror getReturnType();

    /**
     * The return type with its type arguments as written at this method.
     */
    GenericType getReturnGenericType();

    List<? extends TypeMirror> getThrownTypes();

    String getCapitalizedName();
}
