/*
 * Represents a generic type as a base reference plus its type arguments. It keeps the base's
 * qualifier and simple name, so name() gives the raw name, while fullName and generate add the
 * arguments. Narrowing again copies the argument list and appends to the copy, which leaves this
 * instance unchanged.
 */
package org.mule.devkit.model.code;

import java.util.ArrayList;
import java.util.List;

/**
 * A generic type with its type arguments, e.g. {@code java.util.List<java.lang.String>}.
 */
final class NarrowedType extends TypeReference {

    private final TypeReference base;
    private final List<Type> arguments;

    NarrowedType(TypeReference base, List<Type> arguments) {
        super(base.qualifier(), base.name());
        this.base = base;
        this.arguments = arguments;
    }

    /**
     * The name with its arguments, as a type mirror prints it.
     */
    @Override
    public String fullName() {
        StringBuilder sb = new StringBuilder(base.fullName()).append('<');
        for (int i = 0; i < arguments.size(); i++) {
            // Arguments are joined with a bare comma, so List narrowed by String and then Integer
            // gives java.util.List<java.lang.String,java.lang.Integer>.
            sb.append(i > 0 ? "," : "").append(arguments.get(i).fullName());
        }
        return sb.append('>').toString();
    }

    @Override
    public TypeReference narrow(Type argument) {
        List<Type> more = new ArrayList<Type>(arguments);
        more.add(argument);
        return new NarrowedType(base, more);
    }

    @Override
    Type erasure() {
        // Erasure drops every argument, which is how dotclass and the static references print the
        // raw type.
        return base;
    }

    @Override
    void generate(Formatter f) {
        f.t(base).p('<');
        for (int i = 0; i < arguments.size(); i++) {
            // Unlike fullName, source output puts a space after each comma.
            f.p(i > 0 ? ", " : "").t(arguments.get(i));
        }
        f.p('>');
    }
}
