/*
 * Wraps a method element and derives its model views: the declaring type, wrapped parameters, the
 * return type with its type arguments, thrown types, and the @Source and @Connect settings. Every
 * call builds its result anew from the element.
 */
package org.mule.devkit.apt.model;

import java.util.ArrayList;
import java.util.List;

import javax.annotation.processing.ProcessingEnvironment;
import javax.lang.model.element.ExecutableElement;
import javax.lang.model.element.TypeElement;
import javax.lang.model.element.VariableElement;
import javax.lang.model.type.DeclaredType;
import javax.lang.model.type.PrimitiveType;
import javax.lang.model.type.TypeKind;
import javax.lang.model.type.TypeMirror;

import org.mule.api.annotations.Connect;
import org.mule.api.annotations.ConnectStrategy;
import org.mule.api.annotations.Source;
import org.mule.devkit.model.GenericType;
import org.mule.devkit.model.Method;
import org.mule.devkit.model.Parameter;
import org.mule.devkit.model.Type;
import org.mule.devkit.model.module.ConnectMethod;
import org.mule.devkit.model.module.SourceMethod;

/**
 * A method; it answers as a source or connect method too, for the methods so marked.
 */
public class MethodImpl extends IdentifiableImpl<ExecutableElement> implements SourceMethod, ConnectMethod {

    public MethodImpl(ExecutableElement element, ProcessingEnvironment env) {
        super(element, env);
    }

    @Override
    public Type asType() {
        // The declaring class, not the return type: for CfgConnector.echo this is CfgConnector.
        return new TypeImpl((TypeElement) element.getEnclosingElement(), env);
    }

    @Override
    public List<Parameter<Method<Type>>> getParameters() {
        // A new list in declaration order with one ParameterImpl per parameter; a no-argument
        // method such as ping gives an empty list.
        List<Parameter<Method<Type>>> parameters = new ArrayList<Parameter<Method<Type>>>();
        for (VariableElement parameter : element.getParameters()) {
            parameters.add(new ParameterImpl(parameter, env));
        }
        return parameters;
    }

    @Override
    public TypeMirror getReturnType() {
        return element.getReturnType();
    }

    @Override
    public GenericType getReturnGenericType() {
        return genericType(element.getReturnType());
    }

    /**
     * Keeps the type arguments as written here, e.g. {@code Map<String, Object>}, not the
     * declaration's {@code Map<K, V>}.
     */
    private GenericType genericType(TypeMirror type) {
        // Primitives get their own constructor and never carry type arguments.
        if (type.getKind().isPrimitive()) {
            return new GenericTypeImpl((PrimitiveType) type);
        }
        GenericTypeImpl generic = new GenericTypeImpl(env.getTypeUtils().asElement(type), type);
        // Only declared types recurse: Map<String, List<Integer>> becomes Map with children String
        // and List, and List in turn has the child Integer; arrays and wildcards stay leaves.
        if (type.getKind() == TypeKind.DECLARED) {
            for (TypeMirror argument : ((DeclaredType) type).getTypeArguments()) {
                generic.getGenericTypeArguments().add(genericType(argument));
            }
        }
        return generic;
    }

    @Override
    public List<? extends TypeMirror> getThrownTypes() {
        return element.getThrownTypes();
    }

    @Override
    public String getCapitalizedName() {
        return capitalize(getName());
    }

    @Override
    public boolean isPolling() {
        Source source = getAnnotation(Source.class);
        // False both without @Source and when its polling flag is off.
        return source != null && source.polling();
    }

    @Override
    public ConnectStrategy getStrategy() {
        Connect connect = getAnnotation(Connect.class);
        // Null for methods without @Connect; PoolConfig.connect gives MULTIPLE_INSTANCES.
        return connect == null ? null : connect.strategy();
    }
}
