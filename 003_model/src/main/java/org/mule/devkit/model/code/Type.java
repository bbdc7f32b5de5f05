package org.mule.devkit.model.code;

/**
 * A type as source names it: primitive, class, array, narrowed (generic) or wildcard.
 */
public abstract class Type {

    /**
     * The canonical name, e.g. {@code int} or {@code java.lang.String}.
     */
    public abstract String fullName();

    /**
     * The simple name, without type arguments.
     */
    public abstract String name();

    public boolean isPrimitive() {
        return false;
    }

    public boolean isArray() {
        return false;
    }

    /**
     * The wrapper of a primitive; any other type is returned as it is.
     */
    public abstract TypeReference boxify();

    public TypeReference array() {
        return new ArrayType(this);
    }

    /**
     * {@code T.class}, of the raw type.
     */
    public GeneratedExpression dotclass() {
        return f -> f.t(erasure()).p(".class");
    }

    Type erasure() {
        return this;
    }

    abstract void generate(Formatter f);

    @Override
    public String toString() {
        return fullName();
    }
}
