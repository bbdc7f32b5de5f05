package org.mule.devkit.model;

import java.util.List;

import javax.lang.model.element.Element;
import javax.lang.model.type.TypeMirror;

/**
 * A type of the processed source with its generic type arguments.
 */
public interface GenericType {

    TypeMirror getType();

    Element getElement();

    List<GenericType> getGenericTypeArguments();

    boolean hasMetaData();

    boolean is(String typeName);
}
