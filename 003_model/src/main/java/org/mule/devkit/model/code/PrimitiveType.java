/*
 * Represents the eight primitives and void as an index into two parallel arrays, one of primitive
 * classes and one of their wrappers at the same position. of finds the index from a name, and
 * boxify uses the same index to reach the wrapper reference.
 */
package org.mule.devkit.model.code;

/**
 * A primitive type or void.
 */
final class PrimitiveType extends Type {

    /**
     * The order must match WRAPPERS entry for entry: index 4 is int here and Integer there.
     */
    private static final Class<?>[] PRIMITIVES = {boolean.class, byte.class, char.class, short.class, int.class,
            long.class, float.class, double.class, void.class};
    private static final Class<?>[] WRAPPERS = {Boolean.class, Byte.class, Character.class, Short.class,
            Integer.class, Long.class, Float.class, Double.class, Void.class};

    private final int index;

    private PrimitiveType(int index) {
        this.index = index;
    }

    /**
     * The primitive of that name ("int", "void", ...), or null.
     */
    static PrimitiveType of(String name) {
        for (int i = 0; i < PRIMITIVES.length; i++) {
            if (PRIMITIVES[i].getName().equals(name)) {
                // Each call makes a new instance, so two lookups of the same name give distinct
                // objects.
                return new PrimitiveType(i);
            }
        }
        // A name such as java.lang.String gives null. TypeReference.of calls this only for
        // primitive classes.
        return null;
    }

    @Override
    public String fullName() {
        return PRIMITIVES[index].getName();
    }

    @Override
    public String name() {
        return fullName();
    }

    @Override
    public boolean isPrimitive() {
        return true;
    }

    @Override
    public TypeReference boxify() {
        return TypeReference.of(WRAPPERS[index]);
    }

    @Override
    void generate(Formatter f) {
        f.p(fullName());
    }
}
