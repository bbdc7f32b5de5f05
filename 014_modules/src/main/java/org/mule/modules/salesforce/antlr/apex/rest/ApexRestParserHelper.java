package org.mule.modules.salesforce.antlr.apex.rest;

import java.util.ArrayList;
import java.util.Collection;
import java.util.List;
import java.util.Map;

import org.mule.modules.salesforce.antlr.apex.JavaParser;
import org.mule.modules.salesforce.apex.rest.representation.Annotation;
import org.mule.modules.salesforce.apex.rest.representation.Type;

/**
 * Turns the parsed types and annotations into the Apex class model and keeps what ApexRestBaseListener
 * met while parsing: the custom types (neither Apex primitives nor sObjects) that must be fetched and
 * parsed too. Apex names are compared ignoring case.
 */
public class ApexRestParserHelper {

    private final Map<String, String> sObjects;
    private final Collection<String> apexPrimitives;
    private final List<String> customTypesEncountered = new ArrayList<>();

    public ApexRestParserHelper(Map<String, String> sObjects, Collection<String> apexPrimitives) {
        this.sObjects = sObjects;
        this.apexPrimitives = apexPrimitives;
    }

    public List<String> getCustomTypesEncountered() {
        return customTypesEncountered;
    }

    /**
     * List&lt;X&gt;, Set&lt;X&gt; and X[] become lists of X, Map&lt;K,V&gt; a map of V; any other name
     * is a plain type, recorded when it is a custom type.
     */
    public Type toType(JavaParser.TypeContext ctx) {
        String name = ctx.qualifiedName().getText();
        List<JavaParser.TypeContext> arguments = ctx.typeArguments() == null ? new ArrayList<JavaParser.TypeContext>()
                : ctx.typeArguments().type();
        Type type;
        if (arguments.size() == 1 && (name.equalsIgnoreCase("List") || name.equalsIgnoreCase("Set"))) {
            type = container(true, toType(arguments.get(0)));
        } else if (arguments.size() == 2 && name.equalsIgnoreCase("Map")) {
            type = container(false, toType(arguments.get(1)));
        } else {
            type = new Type(name);
            if (!contains(apexPrimitives, name) && !contains(sObjects.keySet(), name)
                    && !contains(customTypesEncountered, name)) {
                customTypesEncountered.add(name);
            }
        }
        for (int i = 0; i < ctx.dims.size(); i++) {
            type = container(true, type);
        }
        return type;
    }

    /**
     * The annotation's name as written and its first key = value pair, a string value unquoted.
     */
    public Annotation toAnnotation(JavaParser.AnnotationContext ctx) {
        Annotation annotation = new Annotation();
        annotation.setQualifiedName(ctx.qualifiedName().getText());
        if (!ctx.elementValuePair().isEmpty()) {
            JavaParser.ElementValuePairContext pair = ctx.elementValuePair(0);
            String value = pair.elementValue().getText();
            if (pair.elementValue().StringLiteral() != null) {
                value = value.substring(1, value.length() - 1).replaceAll("\\\\(.)", "$1");
            }
            annotation.setAttributeKey(pair.identifier().getText());
            annotation.setAttributeValue(value);
        }
        return annotation;
    }

    /**
     * Drops the names of types declared in the class being parsed: they need no fetching.
     */
    void forgetTypes(Collection<String> declaredNames) {
        customTypesEncountered.removeIf(name -> contains(declaredNames, name));
    }

    private static Type container(boolean list, Type element) {
        Type type = new Type();
        type.setList(list);
        type.setMap(!list);
        type.setGenericTypeName(element);
        return type;
    }

    private static boolean contains(Collection<String> names, String name) {
        for (String candidate : names) {
            if (candidate.equalsIgnoreCase(name)) {
                return true;
            }
        }
        return false;
    }
}
