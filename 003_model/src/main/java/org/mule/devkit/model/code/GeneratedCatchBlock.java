package org.mule.devkit.model.code;

/**
 * One catch clause. Its parameter may be named after the body was taken; unnamed, it is
 * {@code _x}, a name that generated code uses nowhere else.
 */
public class GeneratedCatchBlock {

    private final TypeReference exception;
    private final GeneratedBlock body = new GeneratedBlock();
    private GeneratedVariable param;

    GeneratedCatchBlock(TypeReference exception) {
        this.exception = exception;
    }

    public GeneratedBlock body() {
        return body;
    }

    public GeneratedVariable param(String name) {
        param = new GeneratedVariable(0, exception, name, null);
        return param;
    }

    void generate(Formatter f) {
        f.p(" catch (").t(exception).p(' ').p(param == null ? "_x" : param.name()).p(") ");
        body.braces(f);
    }
}
