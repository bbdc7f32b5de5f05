/*
 * Wraps a parameter of a method in the processed source, taking its javadoc from the enclosing
 * method's doc comment.
 */
package org.mule.devkit.apt.model;

import javax.annotation.processing.ProcessingEnvironment;
import javax.lang.model.element.ExecutableElement;
import javax.lang.model.element.VariableElement;

import org.mule.devkit.model.Method;
import org.mule.devkit.model.Parameter;
import org.mule.devkit.model.Type;

public class ParameterImpl extends VariableImpl implements Parameter<Method<Type>> {

    public ParameterImpl(VariableElement element, ProcessingEnvironment env) {
        super(element, env);
    }

    /**
     * The {@code @param} text of the method.
     */
    @Override
    public String getJavaDocSummary() {
        // Builds a new MethodImpl on each call; a parameter's enclosing element is the method that
        // declares it.
        return new MethodImpl((ExecutableElement) element.getEnclosingElement(), env).getJavaDocParameterSummary(getName());
    }
}
