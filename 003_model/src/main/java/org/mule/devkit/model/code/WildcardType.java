/*
 * Represents a wildcard with an optional bound, written with extends when upper is true and with
 * super otherwise. The superclass gets an empty qualifier and the name ?.
 */
package org.mule.devkit.model.code;

/**
 * {@code ?}, {@code ? extends T} or {@code ? super T}.
 */
final class WildcardType extends TypeReference {

    private final Type bound;
    private final boolean upper;

    WildcardType(Type bound) {
        this(bound, true);
    }

    WildcardType(Type bound, boolean upper) {
        super("", "?");
        this.bound = bound;
        this.upper = upper;
    }

    @Override
    public String fullName() {
        // A null bound gives a bare ?. For example, bound String with upper false gives ? super
        // java.lang.String.
        return bound == null ? "?" : (upper ? "? extends " : "? super ") + bound.fullName();
    }

    @Override
    void generate(Formatter f) {
        f.p('?');
        if (bound != null) {
            f.p(upper ? " extends " : " super ").t(bound);
        }
    }
}
