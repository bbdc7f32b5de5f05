/*
 * Models a try statement as a body block plus a list of catch blocks. Callers fill the body
 * through body() and add each catch with _catch, which returns the new block so it can be filled.
 * state prints the body and then every catch in the order the catches were added.
 */
package org.mule.devkit.model.code;

import java.util.ArrayList;
import java.util.List;

/**
 * {@code try { .. } catch (..) { .. }}, the catches in call order.
 */
public class GeneratedTry implements Statement {

    private final GeneratedBlock body = new GeneratedBlock();
    private final List<GeneratedCatchBlock> catches = new ArrayList<GeneratedCatchBlock>();

    GeneratedTry() {
    }

    public GeneratedBlock body() {
        return body;
    }

    public GeneratedCatchBlock _catch(TypeReference exception) {
        GeneratedCatchBlock block = new GeneratedCatchBlock(exception);
        catches.add(block);
        return block;
    }

    @Override
    public void state(Formatter f) {
        f.p("try ");
        body.braces(f);
        for (GeneratedCatchBlock block : catches) {
            block.generate(f);
        }
        // Ends the line after the last catch block.
        f.nl();
    }
}
