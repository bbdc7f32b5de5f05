/*
 * Wraps a class of the processed source for the code generator, reading names, the superclass
 * chain, fields and lifecycle methods through the processing environment's element and type
 * utilities. Walks up the chain stop before java.lang.Object, so the field and method searches
 * only visit classes below it. Nothing is cached: each call rescans the element and builds new
 * wrapper objects.
 */
package org.mule.devkit.apt.model;

import com.google.common.base.Optional;

import java.lang.annotation.Annotation;
import java.util.ArrayList;
import java.util.List;

import javax.annotation.processing.ProcessingEnvironment;
import javax.lang.model.element.Element;
import javax.lang.model.element.ExecutableElement;
import javax.lang.model.element.Name;
import javax.lang.model.element.TypeElement;
import javax.lang.model.element.VariableElement;
import javax.lang.model.type.DeclaredType;
import javax.lang.model.type.PrimitiveType;
import javax.lang.model.type.TypeKind;
import javax.lang.model.type.TypeMirror;
import javax.lang.model.util.ElementFilter;

import org.mule.api.annotations.lifecycle.Start;
import org.mule.api.annotations.lifecycle.Stop;
import org.mule.devkit.model.Field;
import org.mule.devkit.model.Method;
import org.mule.devkit.model.Type;

public class TypeImpl extends IdentifiableImpl<TypeElement> implements Type {

    public TypeImpl(TypeElement element, ProcessingEnvironment env) {
        super(element, env);
    }

    /**
     * The class of a type as written: a primitive gives its box, and what is no class (an array, a
     * type variable) gives Object.
     */
    static TypeImpl of(TypeMirror type, ProcessingEnvironment env) {
        // Example: an int mirror is boxed to Integer before the lookup, while a String[] mirror
        // has no element and a type variable's element is no TypeElement, so both fall back to
        // Object.
        TypeMirror declared = type.getKind().isPrimitive() ? env.getTypeUtils().boxedClass((PrimitiveType) type).asType() : type;
        Element element = env.getTypeUtils().asElement(declared);
        return new TypeImpl(element instanceof TypeElement ? (TypeElement) element
                : env.getElementUtils().getTypeElement(Object.class.getName()), env);
    }

    @Override
    public Type asType() {
        return this;
    }

    @Override
    public String getClassName() {
        return element.getSimpleName().toString();
    }

    @Override
    public String getPackageName() {
        // For a nested class this is the package of its outermost class, not the outer class.
        return env.getElementUtils().getPackageOf(element).getQualifiedName().toString();
    }

    @Override
    public Name getQualifiedName() {
        return element.getQualifiedName();
    }

    @Override
    public boolean hasSuperClass() {
        return superClass() != null;
    }

    @Override
    public Type getSuperClass() {
        // Gives null, not a wrapper of Object, when the class has no superclass other than Object.
        return hasSuperClass() ? new TypeImpl(superClass(), env) : null;
    }

    private TypeElement superClass() {
        TypeMirror superClass = element.getSuperclass();
        // Interfaces and Object itself report a superclass of kind NONE, which ends the chain
        // here.
        if (superClass.getKind() != TypeKind.DECLARED) {
            return null;
        }
        TypeElement type = (TypeElement) ((DeclaredType) superClass).asElement();
        // Object counts as no superclass, so a class that only extends Object has hasSuperClass
        // false.
        return type.getQualifiedName().contentEquals(Object.class.getName()) ? null : type;
    }

    @Override
    public List<Field> getFields() {
        List<Field> fields = new ArrayList<Field>();
        // fieldsIn takes fields and enum constants declared here, in source order; inherited ones
        // are reached through fields(annotation).
        for (VariableElement field : ElementFilter.fieldsIn(element.getEnclosedElements())) {
            fields.add(new FieldImpl(field, env));
        }
        return fields;
    }

    @Override
    public List<Field> getFieldsAnnotatedWith(Class<? extends Annotation> annotation) {
        List<Field> fields = new ArrayList<Field>();
        for (Field field : getFields()) {
            if (field.getAnnotation(annotation) != null) {
                fields.add(field);
            }
        }
        return fields;
    }

    /**
     * The annotated fields of this class and its superclasses, this class's first.
     */
    protected List<FieldImpl> fields(Class<? extends Annotation> annotation) {
        List<FieldImpl> fields = new ArrayList<FieldImpl>();
        // Follows getSuperClass until it gives null, so for B extends A extends Object the result
        // lists B's annotated fields and then A's, never Object's.
        for (Type type = this; type != null; type = type.getSuperClass()) {
            for (Field field : type.getFieldsAnnotatedWith(annotation)) {
                // Every type on the chain is a TypeImpl made by getSuperClass, whose getFields
                // creates FieldImpl objects, so the cast holds.
                fields.add((FieldImpl) field);
            }
        }
        return fields;
    }

    protected FieldImpl field(Class<? extends Annotation> annotation) {
        List<FieldImpl> fields = fields(annotation);
        // The nearest declaration wins: an annotated field in this class hides one in a
        // superclass, and null means the chain has none.
        return fields.isEmpty() ? null : fields.get(0);
    }

    /**
     * The @Start method of a module or configuration; {@link #stoppable()} gives its @Stop method.
     */
    public Optional<Method> startable() {
        // A null from method becomes Optional.absent().
        return Optional.<Method>fromNullable(method(Start.class));
    }

    public Optional<Method> stoppable() {
        return Optional.<Method>fromNullable(method(Stop.class));
    }

    /**
     * The annotated methods this class declares.
     */
    protected List<ExecutableElement> methods(Class<? extends Annotation> annotation) {
        List<ExecutableElement> methods = new ArrayList<ExecutableElement>();
        // methodsIn takes only methods, not constructors or initializers, in source order.
        for (ExecutableElement method : ElementFilter.methodsIn(element.getEnclosedElements())) {
            if (method.getAnnotation(annotation) != null) {
                methods.add(method);
            }
        }
        return methods;
    }

    /**
     * The first annotated method of this class or, failing that, of its superclasses; or null.
     */
    protected MethodImpl method(Class<? extends Annotation> annotation) {
        List<ExecutableElement> methods = methods(annotation);
        if (!methods.isEmpty()) {
            // When several declared methods carry the annotation, only the first in declaration
            // order is used.
            return new MethodImpl(methods.get(0), env);
        }
        // A subclass override without the annotation does not hide an annotated method of a
        // superclass, because the search goes on upward.
        return hasSuperClass() ? ((TypeImpl) getSuperClass()).method(annotation) : null;
    }
}
