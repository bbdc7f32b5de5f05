/*
 * Builds the ApexClass model from parse-tree exit events. An inner class exits before its outer
 * class, so it is held in a map until the outer declaration claims it, and only an outermost class
 * becomes the result. Field, property and method types go through the shared ApexRestParserHelper,
 * which records custom types as it goes. When the outermost class exits, its own name and the
 * names of its direct inner classes are removed from that record. Read getApexClass and the helper
 * only after the walk.
 */
package org.mule.modules.salesforce.antlr.apex.rest;

import java.util.ArrayList;
import java.util.Arrays;
import java.util.HashMap;
import java.util.List;
import java.util.Map;

import org.mule.modules.salesforce.antlr.apex.JavaBaseListener;
import org.mule.modules.salesforce.antlr.apex.JavaParser;
import org.mule.modules.salesforce.apex.rest.representation.Annotation;
import org.mule.modules.salesforce.apex.rest.representation.ApexClass;
import org.mule.modules.salesforce.apex.rest.representation.ApexMethod;
import org.mule.modules.salesforce.apex.rest.representation.Parameter;
import org.mule.modules.salesforce.apex.rest.representation.Type;

/**
 * Collects an Apex class (annotation, members, HTTP methods, inner classes) while JavaParser parses
 * it. It is added as a parse listener, so it reads each declaration when it exits, once its parts
 * are parsed. Members are the fields and properties that are neither static nor transient; methods
 * are those with an HTTP annotation.
 */
public class ApexRestBaseListener extends JavaBaseListener {

    /**
     * Matched ignoring case; the matched entry, not the source spelling, becomes the annotation's
     * name.
     */
    private static final List<String> HTTP_ANNOTATIONS =
            Arrays.asList("HttpGet", "HttpPost", "HttpPut", "HttpPatch", "HttpDelete");

    private final ApexRestParserHelper parserHelper;

    /** Inner classes read so far, until their outer class exits. */
    private final Map<JavaParser.ClassDeclarationContext, ApexClass> innerClasses = new HashMap<>();

    /**
     * Null until an outermost class exits; if several exit, only the last one is kept.
     */
    private ApexClass apexClass;

    public ApexRestBaseListener(Map<String, String> sObjects, List<String> apexPrimitives) {
        this.parserHelper = new ApexRestParserHelper(sObjects, apexPrimitives);
    }

    public ApexClass getApexClass() {
        return apexClass;
    }

    public ApexRestParserHelper getParserHelper() {
        return parserHelper;
    }

    @Override
    public void exitClassDeclaration(JavaParser.ClassDeclarationContext ctx) {
        ApexClass parsed = new ApexClass();
        parsed.setName(ctx.identifier().getText());
        for (JavaParser.ModifierContext modifier : ctx.modifier()) {
            // The first annotation is kept unless a later one is RestResource, so @Deprecated
            // @RestResource(...) yields RestResource while @A @B yields A.
            if (modifier.annotation() != null && (parsed.getClassAnnotation() == null
                    || modifier.annotation().qualifiedName().getText().equalsIgnoreCase("RestResource"))) {
                parsed.setClassAnnotation(parserHelper.toAnnotation(modifier.annotation()));
            }
        }
        for (JavaParser.ClassBodyDeclarationContext declaration : ctx.classBody().classBodyDeclaration()) {
            if (declaration.classDeclaration() != null) {
                // Removing the held entry hands it to its outer class and keeps the map from
                // holding finished classes.
                parsed.addInnerClass(innerClasses.remove(declaration.classDeclaration()));
            } else if (declaration.methodDeclaration() != null) {
                addMethod(parsed, declaration.methodDeclaration());
            } else if (declaration.fieldDeclaration() != null && isSerialized(declaration.fieldDeclaration().modifier())) {
                // One member per declared name, so "Integer a, b;" adds both a and b with the same
                // type.
                for (JavaParser.IdentifierContext name : declaration.fieldDeclaration().identifier()) {
                    addMember(parsed, declaration.fieldDeclaration().type(), name);
                }
            } else if (declaration.propertyDeclaration() != null && isSerialized(declaration.propertyDeclaration().modifier())) {
                addMember(parsed, declaration.propertyDeclaration().type(), declaration.propertyDeclaration().identifier());
            }
        }
        // A class whose parent is a class-body declaration is nested, so it is held for its outer
        // class instead of becoming the result.
        if (ctx.getParent() instanceof JavaParser.ClassBodyDeclarationContext) {
            innerClasses.put(ctx, parsed);
        } else {
            apexClass = parsed;
            List<String> declaredNames = new ArrayList<>();
            declaredNames.add(parsed.getName());
            for (ApexClass inner : parsed.getInnerClasses()) {
                declaredNames.add(inner.getName());
            }
            // Types declared here are parsed along with this class, so only types defined
            // elsewhere stay recorded for fetching.
            parserHelper.forgetTypes(declaredNames);
        }
    }

    private void addMethod(ApexClass parsed, JavaParser.MethodDeclarationContext ctx) {
        Annotation httpAnnotation = null;
        for (JavaParser.ModifierContext modifier : ctx.modifier()) {
            for (String verb : HTTP_ANNOTATIONS) {
                if (modifier.annotation() != null && modifier.annotation().qualifiedName().getText().equalsIgnoreCase(verb)) {
                    // If several HTTP annotations are present, the last matching one wins.
                    httpAnnotation = parserHelper.toAnnotation(modifier.annotation());
                    httpAnnotation.setQualifiedName(verb);
                }
            }
        }
        // Methods without an HTTP annotation are not part of the REST model and are skipped.
        if (httpAnnotation == null) {
            return;
        }
        ApexMethod method = new ApexMethod();
        method.setName(ctx.identifier().getText());
        method.setHttpMethodAnnotation(httpAnnotation);
        Parameter output = new Parameter();
        // A missing return type means void; for any other type, the helper records a custom return
        // type as a side effect.
        output.setType(ctx.type() == null ? new Type("void")
                : parserHelper.toType(ctx.type()));
        method.setOutput(output);
        for (JavaParser.FormalParameterContext input : ctx.formalParameters().formalParameter()) {
            Parameter parameter = new Parameter();
            parameter.setType(parserHelper.toType(input.type()));
            parameter.setParameterName(input.identifier().getText());
            method.addInputParameter(parameter);
        }
        parsed.addMethod(method);
    }

    private void addMember(ApexClass parsed, JavaParser.TypeContext type, JavaParser.IdentifierContext name) {
        Parameter member = new Parameter();
        member.setType(parserHelper.toType(type));
        member.setParameterName(name.getText());
        parsed.addMembers(Arrays.asList(member));
    }

    /**
     * Any static or transient modifier excludes the declaration, and all other modifiers are
     * ignored.
     */
    private static boolean isSerialized(List<JavaParser.ModifierContext> modifiers) {
        for (JavaParser.ModifierContext modifier : modifiers) {
            if (modifier.STATIC() != null || modifier.TRANSIENT() != null) {
                return false;
            }
        }
        return true;
    }
}
