/*
 * Static factories for operator expressions. eq returns a lambda that prints both operands inside
 * one pair of parentheses.
 */
package org.mule.devkit.model.code;

/**
 * Operators.
 */
public final class Op {

    private Op() {
    }

    /**
     * {@code (left == right)}.
     */
    public static GeneratedExpression eq(GeneratedExpression left, GeneratedExpression right) {
        return f -> f.p('(').g(left).p(" == ").g(right).p(')');
    }
}
