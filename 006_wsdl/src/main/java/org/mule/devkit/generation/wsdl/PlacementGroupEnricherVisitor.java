/*
 * Gives each visited variable that is neither primitive nor an array a @Placement group derived
 * from its own name, so parameters with different names land in different groups. A variable that
 * already has @Placement is skipped whatever its attributes.
 */
package org.mule.devkit.generation.wsdl;

import java.lang.annotation.Annotation;
import java.util.Collection;

import org.mule.api.annotations.display.Placement;
import org.mule.devkit.generation.core.DefaultEnricherVisitor;
import org.mule.devkit.generation.core.util.FieldUtils;
import org.mule.devkit.model.code.GeneratedAnnotationUse;
import org.mule.devkit.model.code.GeneratedVariable;
import org.mule.devkit.model.code.TypeReference;

public class PlacementGroupEnricherVisitor extends DefaultEnricherVisitor {

    @Override
    public void visit(GeneratedVariable param) {
        // The match is on the annotation's fully qualified name, so an existing @Placement without
        // a group is still left alone.
        if (containsAnnotation(param.annotations(), Placement.class)) {
            return;
        }
        if (!param.type().isPrimitive() && !param.type().isArray()) {
            GeneratedAnnotationUse annotation = param.annotate(Placement.class);
            // The group value is the variable name passed through FieldUtils.upperFirstChar.
            annotation.param("group", FieldUtils.upperFirstChar(param.name()));
        }
    }

    /**
     * Compares fully qualified names and ORs over all entries; an empty collection gives false.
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
