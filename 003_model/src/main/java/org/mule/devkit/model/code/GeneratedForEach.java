/*
 * Prints an enhanced for loop; the loop variable is made with no modifiers or initializer, and var
 * lets the body refer to it.
 */
package org.mule.devkit.model.code;

/**
 * {@code for (T name : collection) { .. }}.
 */
public class GeneratedForEach implements Statement {

    private final GeneratedVariable var;
    private final GeneratedExpression collection;
    private final GeneratedBlock body = new GeneratedBlock();

    GeneratedForEach(Type type, String name, GeneratedExpression collection) {
        this.var = new GeneratedVariable(0, type, name, null);
        this.collection = collection;
    }

    public GeneratedVariable var() {
        return var;
    }

    public GeneratedBlock body() {
        return body;
    }

    @Override
    public void state(Formatter f) {
        f.p("for (");
        var.declare(f);
        f.p(" : ").g(collection).p(") ");
        // state rather than braces, so the loop ends its own line.
        body.state(f);
    }
}
