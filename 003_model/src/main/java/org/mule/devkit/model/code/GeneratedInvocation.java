package org.mule.devkit.model.code;

import java.util.ArrayList;
import java.util.List;

/**
 * A method call ({@code target.m(..)}, {@code T.m(..)}, {@code m(..)}) or an instance creation
 * ({@code new T(..)}, with the body of an anonymous class). Arguments may still be added after it
 * was put in a block.
 */
public class GeneratedInvocation implements GeneratedExpression, Statement {

    private final Object target;
    private final String method;
    private final Type created;
    private final List<GeneratedExpression> args = new ArrayList<GeneratedExpression>();

    GeneratedInvocation(Object target, String method) {
        this.target = target;
        this.method = method;
        this.created = null;
    }

    GeneratedInvocation(Type created) {
        this.target = null;
        this.method = null;
        this.created = created;
    }

    public GeneratedInvocation arg(GeneratedExpression arg) {
        args.add(arg);
        return this;
    }

    /**
     * Adds a string literal.
     */
    public GeneratedInvocation arg(String value) {
        return arg(ExpressionFactory.lit(value));
    }

    @Override
    public void generate(Formatter f) {
        if (created instanceof GeneratedClass && ((GeneratedClass) created).isAnonymous()) {
            f.p("new ").t(((GeneratedClass) created).base()).p('(').g(args).p(") ");
            ((GeneratedClass) created).body(f);
            return;
        }
        if (created != null) {
            f.p("new ").t(created).p('(').g(args).p(')');
            return;
        }
        if (target instanceof Type) {
            f.t((Type) target).p('.');
        } else if (target != null) {
            f.g((GeneratedExpression) target).p('.');
        }
        f.p(method).p('(').g(args).p(')');
    }

    @Override
    public void state(Formatter f) {
        f.g(this).p(';').nl();
    }
}
