/*
 * Holds one constant of a generated enum, with its name and constructor arguments in call order,
 * and prints it.
 */
package org.mule.devkit.model.code;

import java.util.ArrayList;
import java.util.List;

/**
 * A constant of a generated enum, {@code NAME(args)}.
 */
public class EnumConstant {

    private final String name;
    private final List<GeneratedExpression> args = new ArrayList<GeneratedExpression>();

    EnumConstant(String name) {
        this.name = name;
    }

    public EnumConstant arg(GeneratedExpression arg) {
        args.add(arg);
        return this;
    }

    void generate(Formatter f) {
        f.p(name);
        // With no arguments the parentheses are left out, so a bare constant prints as RED rather
        // than RED().
        if (!args.isEmpty()) {
            f.p('(').g(args).p(')');
        }
    }
}
