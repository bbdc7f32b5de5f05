/*
 * Models a while statement as a condition fixed at construction and a body block that callers fill
 * through body(). state prints the loop header and then the block.
 */
package org.mule.devkit.model.code;

/**
 * {@code while (..) { .. }}.
 */
public class GeneratedWhileLoop implements Statement {

    private final GeneratedExpression condition;
    private final GeneratedBlock body = new GeneratedBlock();

    GeneratedWhileLoop(GeneratedExpression condition) {
        this.condition = condition;
    }

    public GeneratedBlock body() {
        return body;
    }

    @Override
    public void state(Formatter f) {
        f.p("while (").g(condition).p(") ");
        body.state(f);
    }
}
