package org.mule.devkit.model.code;

import java.lang.annotation.Annotation;
import java.util.Collection;

/**
 * A class, method or variable that carries annotations, printed in the order they were added.
 */
interface Annotatable {

    /**
     * The live collection of annotations.
     */
    Collection<GeneratedAnnotationUse> annotations();

    default GeneratedAnnotationUse annotate(Class<? extends Annotation> annotation) {
        return annotate(TypeReference.of(annotation));
    }

    default GeneratedAnnotationUse annotate(TypeReference annotation) {
        GeneratedAnnotationUse use = new GeneratedAnnotationUse(annotation);
        annotations().add(use);
        return use;
    }
}
