package org.mule.devkit.model.code;

/**
 * One statement of a block, printed with its line end.
 */
public interface Statement {

    void state(Formatter f);
}
