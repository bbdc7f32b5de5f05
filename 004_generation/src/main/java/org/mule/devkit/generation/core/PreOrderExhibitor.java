/*
 * Walks a generated connector class top-down for an EnricherVisitor: the class first, then every
 * field, then every method, each followed by its parameters when the method is annotated
 * @Processor, all between beginVisit and endVisit. Unlike the bottom-up walk, methods without
 * @Processor are visited too, only without their parameters. The connector must be set before
 * accept is called.
 */
package org.mule.devkit.generation.core;

import java.lang.annotation.Annotation;
import java.util.Collection;
import java.util.Map;

import org.mule.api.annotations.Processor;
import org.mule.devkit.model.code.GeneratedAnnotationUse;
import org.mule.devkit.model.code.GeneratedClass;
import org.mule.devkit.model.code.GeneratedField;
import org.mule.devkit.model.code.GeneratedMethod;
import org.mule.devkit.model.code.GeneratedVariable;
import org.mule.devkit.model.code.TypeReference;

public class PreOrderExhibitor implements EnricherElement {

    private GeneratedClass connector;

    public GeneratedClass getConnector() {
        return connector;
    }

    public void setConnector(GeneratedClass connector) {
        this.connector = connector;
    }

    @Override
    public void accept(EnricherVisitor visitor) {
        visitor.beginVisit();
        visitor.visit(connector);
        for (Map.Entry<String, GeneratedField> field : connector.fields().entrySet()) {
            visitor.visit(field.getValue());
        }
        for (GeneratedMethod method : connector.methods()) {
            // Each method is visited before its parameters, so a method pass runs before any
            // parameter pass for that method.
            visitor.visit(method);
            if (containsAnnotation(method.annotations(), Processor.class)) {
                for (GeneratedVariable param : method.params()) {
                    visitor.visit(param);
                }
            }
        }
        visitor.endVisit();
    }

    /**
     * Compares fully qualified names over the whole collection; an empty collection gives false.
     */
    private boolean containsAnnotation(Collection<GeneratedAnnotationUse> collection, Class<? extends Annotation> clazz) {
        boolean contains = false;
        for (GeneratedAnnotationUse annotation : collection) {
            TypeReference type = annotation.getAnnotationClass();
            String name = type.fullName();
            String clazzName = clazz.getName();
            contains |= name.equals(clazzName);
        }
        return contains;
    }
}
