/*
 * Collects statements as Statement callbacks that print themselves only when the block is printed,
 * so anything added to a returned statement later, such as arguments of an invocation or the body
 * of an if, still shows up. Simple statements are lambdas writing their text; compound ones are
 * objects returned for filling.
 */
package org.mule.devkit.model.code;

import java.util.ArrayList;
import java.util.List;

/**
 * A block of statements, in the order they were added; a compound statement takes its place when
 * it is created.
 */
public class GeneratedBlock implements Statement {

    private final List<Statement> content = new ArrayList<Statement>();

    GeneratedBlock() {
    }

    public GeneratedVariable decl(Type type, String name) {
        return decl(type, name, null);
    }

    public GeneratedVariable decl(Type type, String name, GeneratedExpression init) {
        GeneratedVariable variable = new GeneratedVariable(0, type, name, init);
        // The variable prints through its own declare, then ';' ends the line; the returned
        // variable lets later expressions refer to it.
        content.add(f -> {
            variable.declare(f);
            f.p(';').nl();
        });
        return variable;
    }

    /**
     * Adds {@code target.method(..);} and returns the call, so that arguments can follow.
     */
    public GeneratedInvocation invoke(GeneratedExpression target, String method) {
        return added(new GeneratedInvocation(target, method));
    }

    public GeneratedBlock add(Statement statement) {
        content.add(statement);
        return this;
    }

    /**
     * Returns the statement itself so callers can keep building it after its place in the block is
     * fixed.
     */
    private <S extends Statement> S added(S statement) {
        content.add(statement);
        return statement;
    }

    public GeneratedBlock assign(AssignmentTarget target, GeneratedExpression value) {
        return add(f -> f.g(target).p(" = ").g(value).p(';').nl());
    }

    public void _return(GeneratedExpression value) {
        add(f -> f.p("return ").g(value).p(';').nl());
    }

    public void _throw(GeneratedExpression exception) {
        add(f -> f.p("throw ").g(exception).p(';').nl());
    }

    /**
     * Text printed as it is, with no {@code ;} added.
     */
    public GeneratedBlock directStatement(String source) {
        return add(f -> f.p(source).nl());
    }

    public GeneratedTry _try() {
        return added(new GeneratedTry());
    }

    public GeneratedConditional _if(GeneratedExpression condition) {
        return added(new GeneratedConditional(condition));
    }

    public GeneratedWhileLoop _while(GeneratedExpression condition) {
        return added(new GeneratedWhileLoop(condition));
    }

    public GeneratedForEach forEach(Type type, String name, GeneratedExpression collection) {
        return added(new GeneratedForEach(type, name, collection));
    }

    /**
     * A nested block, {@code { .. }}.
     */
    public GeneratedBlock block() {
        return added(new GeneratedBlock());
    }

    /**
     * Prints {@code { .. }} without a line end.
     */
    void braces(Formatter f) {
        // '{' ends its line before i, so the statements get one more indent level, and o comes
        // before '}' so the brace lines up with the opening line.
        f.p('{').nl().i();
        for (Statement statement : content) {
            f.s(statement);
        }
        // No line end after '}', so a caller may continue with " else " or a catch clause.
        f.o().p('}');
    }

    @Override
    public void state(Formatter f) {
        braces(f);
        f.nl();
    }
}
