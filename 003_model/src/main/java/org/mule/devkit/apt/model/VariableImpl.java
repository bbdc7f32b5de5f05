/*
 * Shared base for fields and parameters: it reads the parameter annotations off the wrapped
 * variable element and derives optionality, the default value and the payload flag from them.
 */
package org.mule.devkit.apt.model;

import com.google.common.base.Optional;

import javax.annotation.processing.ProcessingEnvironment;
import javax.lang.model.element.VariableElement;

import org.mule.api.annotations.display.Placement;
import org.mule.api.annotations.param.Default;
import org.mule.api.annotations.param.Literal;
import org.mule.api.annotations.param.MetaDataKeyParam;
import org.mule.api.annotations.param.MetaDataStaticKey;
import org.mule.devkit.model.Type;
import org.mule.devkit.model.Variable;

public abstract class VariableImpl extends IdentifiableImpl<VariableElement> implements Variable {

    public static final String PAYLOAD = "#[payload]";

    protected VariableImpl(VariableElement element, ProcessingEnvironment env) {
        super(element, env);
    }

    @Override
    public Type asType() {
        // A primitive comes back boxed, and an array or type variable as Object, through
        // TypeImpl.of.
        return TypeImpl.of(element.asType(), env);
    }

    @Override
    public boolean isOptional() {
        // A @Default makes the variable optional even without @Optional.
        return getAnnotation(org.mule.api.annotations.param.Optional.class) != null || hasDefaultValue();
    }

    @Override
    public boolean hasDefaultValue() {
        return getAnnotation(Default.class) != null;
    }

    @Override
    public String getDefaultValue() {
        return hasDefaultValue() ? getAnnotation(Default.class).value() : null;
    }

    @Override
    public boolean isPayload() {
        // equals is called on the constant, so a variable with no default, whose value is null, is
        // simply not payload.
        return PAYLOAD.equals(getDefaultValue());
    }

    @Override
    public boolean isLiteral() {
        return getAnnotation(Literal.class) != null;
    }

    @Override
    public Optional<Placement> placement() {
        return Optional.fromNullable(getAnnotation(Placement.class));
    }

    @Override
    public Optional<MetaDataKeyParam> metaDataKey() {
        return Optional.fromNullable(getAnnotation(MetaDataKeyParam.class));
    }

    @Override
    public Optional<MetaDataStaticKey> metaDataStaticKey() {
        return Optional.fromNullable(getAnnotation(MetaDataStaticKey.class));
    }

    @Override
    public String getJavaType() {
        // The mirror's toString keeps type arguments and array brackets, which asType drops.
        return asTypeMirror().toString();
    }
}
