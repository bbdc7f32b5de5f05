/*
 * Describes an array of a code-model type by appending brackets to the component's simple name,
 * full name and printed form.
 */
package org.mule.devkit.model.code;

/**
 * {@code T[]}.
 */
final class ArrayType extends TypeReference {

    private final Type component;

    ArrayType(Type component) {
        // The package part is empty; for example, int gives int[].
        super("", component.name() + "[]");
        this.component = component;
    }

    @Override
    public String fullName() {
        return component.fullName() + "[]";
    }

    @Override
    public boolean isArray() {
        return true;
    }

    @Override
    void generate(Formatter f) {
        f.t(component).p("[]");
    }
}
