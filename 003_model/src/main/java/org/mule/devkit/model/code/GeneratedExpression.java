package org.mule.devkit.model.code;

/**
 * An expression of the generated code.
 */
public interface GeneratedExpression {

    void generate(Formatter f);

    /**
     * {@code this.method(..)} as an expression; nothing is added to any block.
     */
    default GeneratedInvocation invoke(String method) {
        return new GeneratedInvocation(this, method);
    }

    default GeneratedInvocation invoke(GeneratedMethod method) {
        return invoke(method.name());
    }

    /**
     * {@code this.field}.
     */
    default AssignmentTarget ref(GeneratedVariable field) {
        return f -> f.g(this).p('.').p(field.name());
    }
}
