/*
 * Holds an annotation's members by name in insertion order and prints them as @Type, @Type(value)
 * or @Type(a = x, b = y). Each param overload turns its Java value into an expression: strings and
 * ints into literals, enum constants into a static reference on their declaring class, and classes
 * and types into a class literal.
 */
package org.mule.devkit.model.code;

import java.util.LinkedHashMap;
import java.util.Map;

/**
 * One annotation on a class, method, field or parameter. A null value leaves the member out,
 * since source cannot give an annotation member the value null.
 */
public class GeneratedAnnotationUse {

    private final TypeReference annotationClass;
    /**
     * Setting a name again replaces its value but keeps its first position.
     */
    private final Map<String, GeneratedExpression> params = new LinkedHashMap<String, GeneratedExpression>();

    GeneratedAnnotationUse(TypeReference annotationClass) {
        this.annotationClass = annotationClass;
    }

    public TypeReference getAnnotationClass() {
        return annotationClass;
    }

    public GeneratedAnnotationUse param(String name, String value) {
        // A null string is skipped rather than printed; the call still returns this for chaining.
        return value == null ? this : put(name, ExpressionFactory.lit(value));
    }

    public GeneratedAnnotationUse param(String name, int value) {
        return put(name, ExpressionFactory.lit(value));
    }

    public GeneratedAnnotationUse param(String name, Enum<?> value) {
        return value == null ? this : put(name, TypeReference.of(value.getDeclaringClass()).staticRef(value.name()));
    }

    public GeneratedAnnotationUse param(String name, Class<?> value) {
        return value == null ? this : param(name, TypeReference.of(value));
    }

    public GeneratedAnnotationUse param(String name, Type value) {
        return value == null ? this : put(name, value.dotclass());
    }

    /**
     * The array member of that name; an existing one is returned and grows.
     */
    public AnnotationArrayMember paramArray(String name) {
        GeneratedExpression existing = params.get(name);
        // A non-array value already under this name is replaced by a fresh, empty array member.
        if (existing instanceof AnnotationArrayMember) {
            return (AnnotationArrayMember) existing;
        }
        AnnotationArrayMember member = new AnnotationArrayMember();
        put(name, member);
        return member;
    }

    private GeneratedAnnotationUse put(String name, GeneratedExpression value) {
        params.put(name, value);
        return this;
    }

    void generate(Formatter f) {
        f.p('@').t(annotationClass);
        // The shorthand form applies only when value is the sole member; no members prints the
        // bare @Type with no parentheses.
        if (params.size() == 1 && params.containsKey("value")) {
            f.p('(').g(params.get("value")).p(')');
        } else if (!params.isEmpty()) {
            f.p('(');
            String separator = "";
            for (Map.Entry<String, GeneratedExpression> param : params.entrySet()) {
                f.p(separator).p(param.getKey()).p(" = ").g(param.getValue());
                separator = ", ";
            }
            f.p(')');
        }
    }
}
