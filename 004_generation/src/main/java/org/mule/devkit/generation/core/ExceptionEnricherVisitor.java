/*
 * Enricher that adds a fixed set of exception types to the throws clause and javadoc of each
 * method annotated @Processor; other methods are left unchanged.
 */
package org.mule.devkit.generation.core;

import java.util.ArrayList;
import java.util.List;

import org.mule.api.annotations.Processor;
import org.mule.devkit.model.code.GeneratedAnnotationUse;
import org.mule.devkit.model.code.GeneratedMethod;

public class ExceptionEnricherVisitor extends DefaultEnricherVisitor {
    private List<Class<? extends Throwable>> exceptions;

    public ExceptionEnricherVisitor(Class<? extends Throwable> exception) {
        exceptions = new ArrayList<Class<? extends Throwable>>();
        exceptions.add(exception);
    }

    /**
     * Keeps the given list itself, so later changes to that list change which exceptions are
     * added.
     */
    public ExceptionEnricherVisitor(List<Class<? extends Throwable>> exceptions) {
        this.exceptions = exceptions;
    }

    @Override
    public void visit(GeneratedMethod method) {
        if (!isProcessor(method)) {
            return;
        }
        for (Class<? extends Throwable> exception : exceptions) {
            method._throws(exception);
            // Each exception gets both a throws entry and a javadoc @throws line with the same
            // fixed text.
            method.javadoc().addThrows(exception).add("When it fails");
        }
    }

    private boolean isProcessor(GeneratedMethod method) {
        boolean retVal = false;
        for (GeneratedAnnotationUse annotation : method.annotations()) {
            // Compares simple names only, so an annotation named Processor from any package
            // counts.
            if (annotation.getAnnotationClass().name().equals(Processor.class.getSimpleName())) {
                retVal = true;
                break;
            }
        }
        return retVal;
    }
}
