package org.mule.devkit.model.code;

/**
 * Builds expressions and free-standing statements; nothing is added to any block here.
 */
public final class ExpressionFactory {

    public static final GeneratedExpression FALSE = f -> f.p("false");

    private ExpressionFactory() {
    }

    /**
     * {@code new T(..)}; for an anonymous class, its whole body follows.
     */
    public static GeneratedInvocation _new(Type type) {
        return new GeneratedInvocation(type);
    }

    public static GeneratedInvocation invoke(String method) {
        return new GeneratedInvocation(null, method);
    }

    public static GeneratedInvocation invoke(GeneratedMethod method) {
        return invoke(method.name());
    }

    public static GeneratedInvocation invoke(GeneratedExpression target, String method) {
        return new GeneratedInvocation(target, method);
    }

    /**
     * A bare name.
     */
    public static AssignmentTarget ref(String name) {
        return f -> f.p(name);
    }

    /**
     * {@code ((T) expression)}.
     */
    public static GeneratedExpression cast(Type type, GeneratedExpression expression) {
        return f -> f.p("((").t(type).p(") ").g(expression).p(')');
    }

    public static GeneratedExpression _null() {
        return f -> f.p("null");
    }

    public static GeneratedExpression _this() {
        return f -> f.p("this");
    }

    public static GeneratedExpression lit(int value) {
        return f -> f.p(String.valueOf(value));
    }

    public static GeneratedExpression lit(String value) {
        return f -> f.p(Formatter.literal(value));
    }

    /**
     * Text printed as it is; the types it names are not imported.
     */
    public static GeneratedExpression direct(String source) {
        return f -> f.p(source);
    }

    public static GeneratedExpression dotclass(TypeReference type) {
        return type.dotclass();
    }

    /**
     * {@code // text}.
     */
    public static Statement inlineComment(String text) {
        return f -> f.p("// " + text).nl();
    }
}
