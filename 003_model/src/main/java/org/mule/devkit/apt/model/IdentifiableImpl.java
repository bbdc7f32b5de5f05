/*
 * Base wrapper that holds an element and its processing environment. It reads names, annotations
 * and Javadoc from the element, and gives subclasses helpers that read annotation members through
 * mirrors. Javadoc is parsed with regular expressions over the raw doc comment, splitting at block
 * tags. component and classValues both build on annotationValue.
 */
package org.mule.devkit.apt.model;

import com.google.common.base.Optional;

import java.lang.annotation.Annotation;
import java.util.ArrayList;
import java.util.Collections;
import java.util.List;
import java.util.Map;
import java.util.regex.Matcher;
import java.util.regex.Pattern;

import javax.annotation.processing.ProcessingEnvironment;
import javax.lang.model.element.AnnotationMirror;
import javax.lang.model.element.AnnotationValue;
import javax.lang.model.element.Element;
import javax.lang.model.element.ExecutableElement;
import javax.lang.model.element.TypeElement;
import javax.lang.model.type.TypeMirror;

import org.mule.devkit.model.Documentable;
import org.mule.devkit.model.Identifiable;

/**
 * Wraps an element of the processed sources. Wrappers are equal when their elements are, whatever
 * their class, so a product registered under one wrapper is found under another of the same element.
 */
public abstract class IdentifiableImpl<E extends Element> implements Identifiable, Documentable {

    private static final Pattern BLOCK_TAG = Pattern.compile("(?m)^\\s*@");

    protected final E element;
    protected final ProcessingEnvironment env;

    protected IdentifiableImpl(E element, ProcessingEnvironment env) {
        this.element = element;
        this.env = env;
    }

    public E getElement() {
        return element;
    }

    @Override
    public String getName() {
        return element.getSimpleName().toString();
    }

    @Override
    public <A extends Annotation> A getAnnotation(Class<A> annotation) {
        return element.getAnnotation(annotation);
    }

    @Override
    public TypeMirror asTypeMirror() {
        return element.asType();
    }

    @Override
    public String getJavaDocSummary() {
        String doc = env.getElementUtils().getDocComment(element);
        if (doc == null) {
            return null;
        }
        Matcher tag = BLOCK_TAG.matcher(doc);
        // Returns the text before the first block tag, trimmed, or null when there is no doc
        // comment: "Echoes text.\n@param text input" gives "Echoes text.", and a comment without
        // tags is returned whole.
        return (tag.find() ? doc.substring(0, tag.start()) : doc).trim();
    }

    @Override
    public String getJavaDocParameterSummary(String paramName) {
        String doc = env.getElementUtils().getDocComment(element);
        if (doc == null) {
            return null;
        }
        // The name is quoted so its characters are literal, and whitespace must follow it, so
        // asking for text skips @param textual; DOTALL lets the lazy group run across lines up to
        // the next line starting with @, or the end.
        Matcher param = Pattern.compile("(?ms)^\\s*@param\\s+" + Pattern.quote(paramName) + "\\s(.*?)(?=^\\s*@|\\z)").matcher(doc);
        // E.g. "@param text the input\n   more\n@return x" gives "the input\n   more"; null when
        // the parameter is not documented.
        return param.find() ? param.group(1).trim() : null;
    }

    /**
     * The value of a member of the element's annotation, defaults included; null without the
     * annotation. Class-valued members can only be read this way.
     */
    protected AnnotationValue annotationValue(Element annotated, Class<? extends Annotation> annotation, String member) {
        for (AnnotationMirror mirror : annotated.getAnnotationMirrors()) {
            // The mirror's annotation type is matched to the given Class by qualified name, and
            // the first member with the requested simple name is returned.
            if (((TypeElement) mirror.getAnnotationType().asElement()).getQualifiedName().contentEquals(annotation.getName())) {
                for (Map.Entry<? extends ExecutableElement, ? extends AnnotationValue> value
                        : env.getElementUtils().getElementValuesWithDefaults(mirror).entrySet()) {
                    if (value.getKey().getSimpleName().contentEquals(member)) {
                        return value.getValue();
                    }
                }
            }
        }
        return null;
    }

    /**
     * The class named by a Class-valued member, as a component.
     */
    @SuppressWarnings("unchecked")
    protected <T> Optional<T> component(Element annotated, Class<? extends Annotation> annotation, String member) {
        AnnotationValue value = annotationValue(annotated, annotation, member);
        if (value == null) {
            return Optional.absent();
        }
        // Precondition: the member is Class-valued, so its value is a TypeMirror; any other member
        // type fails this cast with ClassCastException.
        TypeElement type = (TypeElement) env.getTypeUtils().asElement((TypeMirror) value.getValue());
        // The class is always wrapped as ComponentImpl, so T must be an interface ComponentImpl
        // implements; the unchecked cast defers a wrong T's failure to where the caller uses the
        // result.
        return Optional.of((T) new ComponentImpl(type, env));
    }

    /**
     * The class literals of a Class[]-valued member.
     */
    @SuppressWarnings("unchecked")
    protected List<AnnotationValue> classValues(Element annotated, Class<? extends Annotation> annotation, String member) {
        AnnotationValue value = annotationValue(annotated, annotation, member);
        // Without the annotation the result is Collections.emptyList, which is immutable;
        // otherwise it is a mutable copy of the array's class literals in declared order.
        return value == null ? Collections.<AnnotationValue>emptyList()
                : new ArrayList<AnnotationValue>((List<? extends AnnotationValue>) value.getValue());
    }

    protected static String capitalize(String name) {
        // "echo" becomes "Echo"; an empty name stays empty.
        return name.isEmpty() ? name : Character.toUpperCase(name.charAt(0)) + name.substring(1);
    }

    @Override
    public boolean equals(Object other) {
        return other instanceof IdentifiableImpl && element.equals(((IdentifiableImpl<?>) other).element);
    }

    @Override
    public int hashCode() {
        // Uses only the element, agreeing with equals, so wrappers of different classes around one
        // element hash alike in sets and maps.
        return element.hashCode();
    }

    @Override
    public String toString() {
        return element.toString();
    }
}
