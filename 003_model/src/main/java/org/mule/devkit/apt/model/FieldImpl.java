/*
 * Wraps a field of a processed class and also answers as an OAuth callback or authorization
 * parameter. getSetter pairs the field with a setter by name, getExpression reads the callback
 * annotation, and the description is the field's Javadoc summary.
 */
package org.mule.devkit.apt.model;

import javax.annotation.processing.ProcessingEnvironment;
import javax.lang.model.element.ExecutableElement;
import javax.lang.model.element.VariableElement;
import javax.lang.model.util.ElementFilter;

import org.mule.api.annotations.oauth.OAuthCallbackParameter;
import org.mule.devkit.model.Method;
import org.mule.devkit.model.Type;
import org.mule.devkit.model.module.oauth.OAuthAuthorizationParameter;
import org.mule.devkit.model.module.oauth.OAuthCallbackParameterField;

/**
 * A field; it answers as an OAuth callback or authorization parameter too, for the fields so marked.
 */
public class FieldImpl extends VariableImpl implements OAuthCallbackParameterField, OAuthAuthorizationParameter {

    public FieldImpl(VariableElement element, ProcessingEnvironment env) {
        super(element, env);
    }

    @Override
    public Method getSetter() {
        // E.g. field prefix looks for setPrefix, since capitalize upper-cases only the first
        // character.
        String setter = "set" + capitalize(getName());
        // Only methods declared in the field's own class are searched; the first with this name
        // and exactly one parameter is returned, whatever that parameter's type.
        for (ExecutableElement method : ElementFilter.methodsIn(element.getEnclosingElement().getEnclosedElements())) {
            if (method.getSimpleName().contentEquals(setter) && method.getParameters().size() == 1) {
                return new MethodImpl(method, env);
            }
        }
        // Null when the class declares no such setter.
        return null;
    }

    @Override
    public String getExpression() {
        OAuthCallbackParameter callback = getAnnotation(OAuthCallbackParameter.class);
        // Null for a field without @OAuthCallbackParameter; for OAuthConfig.instanceUrl it is the
        // declared expression.
        return callback == null ? null : callback.expression();
    }

    @Override
    public Type getType() {
        return asType();
    }

    @Override
    public String getDescription() {
        return getJavaDocSummary();
    }
}
