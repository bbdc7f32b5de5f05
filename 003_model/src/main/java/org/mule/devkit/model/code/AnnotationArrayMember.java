package org.mule.devkit.model.code;

import java.util.ArrayList;
import java.util.List;

/**
 * An array value of an annotation member, {@code {A.class, B.class}}, in call order.
 */
public class AnnotationArrayMember implements GeneratedExpression {

    private final List<GeneratedExpression> values = new ArrayList<GeneratedExpression>();

    AnnotationArrayMember() {
    }

    /**
     * Adds {@code T.class}.
     */
    public AnnotationArrayMember param(Type type) {
        values.add(type.dotclass());
        return this;
    }

    @Override
    public void generate(Formatter f) {
        f.p('{').g(values).p('}');
    }
}
