/*
 * Holds a condition and two blocks filled after creation; state joins them on one line, as in if
 * (c) { .. } else { .. }, and then ends the line.
 */
package org.mule.devkit.model.code;

/**
 * {@code if (..) { .. } else { .. }}; the else part only once it was asked for.
 */
public class GeneratedConditional implements Statement {

    private final GeneratedExpression condition;
    private final GeneratedBlock then = new GeneratedBlock();
    private GeneratedBlock otherwise;

    GeneratedConditional(GeneratedExpression condition) {
        this.condition = condition;
    }

    public GeneratedBlock _then() {
        return then;
    }

    public GeneratedBlock _else() {
        // Created on the first call and returned on every later one, so an else asked for but left
        // empty still prints as an empty block.
        if (otherwise == null) {
            otherwise = new GeneratedBlock();
        }
        return otherwise;
    }

    @Override
    public void state(Formatter f) {
        f.p("if (").g(condition).p(") ");
        then.braces(f);
        if (otherwise != null) {
            f.p(" else ");
            otherwise.braces(f);
        }
        f.nl();
    }
}
