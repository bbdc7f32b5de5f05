package org.mule.devkit.generation.core.domain;

import java.util.List;

/**
 * If a user interface wants to process the entire model and not modify it add this to visitor
 */
public interface ConnectorModelVisitor {

    public void visit(ConnectorModel connector);

    /**
     * Each list method receives a whole group of model parts in one call, not one element per
     * call.
     */
    public void visitInterfaces(List<ApiInterface> apiInterfaces);

    public void visitOperations(List<Operation> operations);

    public void visitParams(List<Parameter> params);

    public void visitFields(List<Field> fields);
}
