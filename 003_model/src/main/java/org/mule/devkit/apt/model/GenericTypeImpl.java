/*
 * Models a type met during annotation processing as a tree: each node holds a primitive type or a
 * declared element, plus child nodes for its type arguments, which callers add through the list
 * returned by getGenericTypeArguments. The classification queries go by the element's simple name
 * only, so any type named List or Map matches whatever its package. hasMetaData searches the tree
 * depth-first for a Map whose two arguments are named String and Object.
 */
package org.mule.devkit.apt.model;

import java.util.ArrayList;
import java.util.Arrays;
import java.util.List;

import javax.lang.model.element.Element;
import javax.lang.model.type.DeclaredType;
import javax.lang.model.type.PrimitiveType;
import javax.lang.model.type.TypeMirror;

import org.mule.devkit.model.GenericType;

/**
 * Wraps either a declared element, with the type as written where there is one, or a primitive
 * type, with an empty, mutable type-argument list.
 */
public class GenericTypeImpl implements GenericType {

    private List<GenericType> genericTypeArguments;
    private Element typeElement;
    private PrimitiveType primitiveType;
    private TypeMirror type;
    /**
     * Simple names that isCollection accepts; Map is not among them, so a Map node is never a
     * collection here.
     */
    private List<String> COLLECTION_NAMES = Arrays.asList("Collection", "List", "Set", "Queue", "Deque");

    public GenericTypeImpl(Element element) {
        genericTypeArguments = new ArrayList<GenericType>();
        this.typeElement = element;
    }
    
    public GenericTypeImpl(Element element, TypeMirror type) {
        this(element);
        this.type = type;
    }

    public GenericTypeImpl(PrimitiveType primitiveType) {
        genericTypeArguments = new ArrayList<GenericType>();
        this.primitiveType = primitiveType;
    }

    public TypeMirror getType() {
        // A primitive takes precedence, then the type as written; otherwise the element must be non-null.
        if (primitiveType != null) {
            return primitiveType;
        }
        return type != null ? type : typeElement.asType();
    }

    @Override
    public Element getElement() {
        return typeElement;
    }

    public List<GenericType> getGenericTypeArguments() {
        return genericTypeArguments;
    }

    @Override
    public boolean hasMetaData() {
        // A primitive node ends the search at once. A declared node that is not metadata, and any
        // other kind of type, falls through to its arguments, so List<Map<String,Object>> returns
        // true through its child.
        if (getType() instanceof DeclaredType) {
            if (isMetaData()) {
                return true;
            }
        } else if (getType() instanceof PrimitiveType) {
            return false;
        }
        for (GenericType genericType : getGenericTypeArguments()) {
            if (genericType.hasMetaData()) {
                return true;
            }
        }
        return false;
    }

    public boolean isList() {
        return typeElement != null && typeElement.getSimpleName() != null && "List".equals(typeElement.getSimpleName().toString());
    }

    public boolean isMap() {
        return typeElement != null && typeElement.getSimpleName() != null && "Map".equals(typeElement.getSimpleName().toString());
    }

    public boolean isMetaData() {
        return typeElement != null && typeElement.getSimpleName() != null && isMapOfStringObject();
    }

    private boolean isMapOfStringObject() {
        // Argument elements are read without a null check, so each argument must wrap an element;
        // Map<String,Integer> passes the size test and fails on the second name.
        return  "Map".equals(typeElement.getSimpleName().toString())
                && !getGenericTypeArguments().isEmpty()
                && getGenericTypeArguments().size() == 2
                && "String".equals(getGenericTypeArguments().get(0).getElement().getSimpleName().toString())
                && "Object".equals(getGenericTypeArguments().get(1).getElement().getSimpleName().toString());
    }

    public boolean isCollection() {
        return typeElement != null && typeElement.getSimpleName() != null && COLLECTION_NAMES.contains(typeElement.getSimpleName().toString());
    }

    @Override
    public boolean is(String typeName) {
        // A null name or a primitive node gives false instead of throwing.
        if (typeName != null && typeElement != null) {
            return typeName.equals(typeElement.getSimpleName().toString());
        }
        return false;
    }

    @Override
    public String toString() {
        // Declared elements print only their simple name, without type arguments; a node with
        // neither falls back to Object's identity string.
        if (primitiveType != null) {
            return primitiveType.toString();
        }
        if (typeElement != null) {
            return typeElement.getSimpleName().toString();
        }
        return super.toString();
    }
}
