package org.mule.devkit.model.code;

import java.util.Collections;

/**
 * A class, interface, enum or annotation type named by its canonical name. The qualifier is the
 * text before the simple name: the package, or the enclosing class of a nested type.
 */
public class TypeReference extends Type {

    private final String qualifier;
    private final String name;

    TypeReference(String qualifier, String name) {
        this.qualifier = qualifier;
        this.name = name;
    }

    /**
     * A primitive (or void) is boxed; an array class gives an array type.
     */
    static TypeReference of(Class<?> clazz) {
        if (clazz.isPrimitive()) {
            return PrimitiveType.of(clazz.getName()).boxify();
        }
        if (clazz.isArray()) {
            Class<?> component = clazz.getComponentType();
            return new ArrayType(component.isPrimitive() ? PrimitiveType.of(component.getName()) : of(component));
        }
        return named(clazz.getCanonicalName() != null ? clazz.getCanonicalName() : clazz.getName());
    }

    /**
     * A class by its canonical name: the qualifier is the text before the last dot.
     */
    static TypeReference named(String canonical) {
        int dot = canonical.lastIndexOf('.');
        return dot < 0 ? new TypeReference("", canonical)
                : new TypeReference(canonical.substring(0, dot), canonical.substring(dot + 1));
    }

    String qualifier() {
        return qualifier;
    }

    @Override
    public String fullName() {
        return Formatter.qualify(qualifier(), name());
    }

    @Override
    public String name() {
        return name;
    }

    @Override
    public TypeReference boxify() {
        return this;
    }

    /**
     * A new reference with one more type argument; this one is unchanged.
     */
    public TypeReference narrow(Type argument) {
        return new NarrowedType(this, Collections.singletonList(argument));
    }

    public TypeReference narrow(Class<?> argument) {
        return narrow(of(argument));
    }

    public TypeReference narrow(Class<?>... arguments) {
        TypeReference narrowed = this;
        for (Class<?> argument : arguments) {
            narrowed = narrowed.narrow(argument);
        }
        return narrowed;
    }

    /**
     * {@code ? extends T}.
     */
    public TypeReference wildcard() {
        return new WildcardType(this);
    }

    /**
     * {@code T.method(..)}.
     */
    public GeneratedInvocation staticInvoke(String method) {
        return new GeneratedInvocation(erasure(), method);
    }

    /**
     * {@code T.FIELD}.
     */
    public GeneratedExpression staticRef(String field) {
        return f -> f.t(erasure()).p('.').p(field);
    }

    @Override
    void generate(Formatter f) {
        f.name(this);
    }
}
