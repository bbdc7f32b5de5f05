/*
 * Gives an empty body to every EnricherVisitor callback and reports post order, so a subclass
 * overrides only the callbacks it needs and is sent to the PostOrderExhibitor unless it also
 * overrides isPostOrder.
 */
package org.mule.devkit.generation.core;

import org.mule.devkit.model.code.GeneratedClass;
import org.mule.devkit.model.code.GeneratedField;
import org.mule.devkit.model.code.GeneratedMethod;
import org.mule.devkit.model.code.GeneratedVariable;

public class DefaultEnricherVisitor implements EnricherVisitor {

    @Override
    public void visit(GeneratedClass connector) {

    }

    @Override
    public void visit(GeneratedField field) {

    }

    @Override
    public void visit(GeneratedMethod method) {

    }

    @Override
    public void visit(GeneratedVariable param) {

    }
    
    @Override
    public void beginVisit() {
        
    }
    
    @Override
    public void endVisit() {
        
    }

    @Override
    public boolean isPostOrder() {
        // Because of this, ConnectorSerializer.enrichConnector sends subclasses to the
        // PostOrderExhibitor by default.
        return true;
    }

}
