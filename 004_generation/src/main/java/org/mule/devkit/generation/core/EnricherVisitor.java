/*
 * Callbacks for enriching a generated connector: beginVisit, then visits to the class, fields,
 * methods and parameters in an order chosen by the exhibitor, then endVisit.
 */
package org.mule.devkit.generation.core;

import org.mule.devkit.model.code.GeneratedClass;
import org.mule.devkit.model.code.GeneratedField;
import org.mule.devkit.model.code.GeneratedMethod;
import org.mule.devkit.model.code.GeneratedVariable;

public interface EnricherVisitor {

    boolean isPostOrder();

    void beginVisit();

    void visit(GeneratedClass generatedClass);

    void visit(GeneratedField field);

    void visit(GeneratedMethod method);

    void visit(GeneratedVariable param);

    void endVisit();
}
