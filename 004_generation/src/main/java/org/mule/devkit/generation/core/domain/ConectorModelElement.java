package org.mule.devkit.generation.core.domain;

/**
 * User interface objects should extend this interface
 */
public interface ConectorModelElement {

    /**
     * Lets a visitor process this element without the element knowing what the visitor does.
     */
    public void accept(ConnectorModelVisitor modelVisitor);
}
