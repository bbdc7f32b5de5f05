/*
 * Enricher that, on methods annotated @Processor, lets one parameter fall back to the message
 * payload by adding @Optional and @Default with value "#[payload]", and that marks other
 * unannotated object parameters @Optional. Which parameter is chosen depends on how many
 * parameters there are and on whether their types are primitive, abstract or named Map. Each
 * addition is guarded by a check on the fully qualified annotation name, so a parameter that
 * already carries either annotation keeps it and repeated visits add nothing twice.
 */
package org.mule.devkit.generation.core;

import java.lang.annotation.Annotation;
import java.lang.reflect.Modifier;
import java.util.Collection;
import java.util.List;

import org.mule.api.annotations.Processor;
import org.mule.api.annotations.param.Default;
import org.mule.api.annotations.param.Optional;
import org.mule.devkit.generation.core.util.FieldUtils;
import org.mule.devkit.model.code.GeneratedAnnotationUse;
import org.mule.devkit.model.code.GeneratedMethod;
import org.mule.devkit.model.code.GeneratedVariable;
import org.mule.devkit.model.code.TypeReference;

public class DefaultPayloadEnricherVisitor extends DefaultEnricherVisitor {
    @Override
    public void visit(GeneratedMethod method) {
        List<GeneratedVariable> params = method.params();
        if (containsAnnotation(method.annotations(), Processor.class)) {
            if (params.size() == 1) {
                GeneratedVariable param = params.get(0);
                // Starts from the declared modifiers; a successful class load below overrides this
                // with the loaded class's abstract flag, while a ClassNotFoundException leaves the
                // declared value.
                boolean isAbstract = param.mods().isAbstract();
                try {
                    Class<?> clazz = Thread.currentThread().getContextClassLoader().loadClass(param.type().fullName());
                    isAbstract = Modifier.isAbstract(clazz.getModifiers());
                } catch (ClassNotFoundException e) {
                    e.printStackTrace();
                }
                // Only a concrete, non-primitive single parameter gets the payload default; a lone
                // primitive, or an interface or abstract class (both report abstract), is left
                // untouched.
                if (!param.type().isPrimitive() && !isAbstract) {
                    if (!containsAnnotation(param.annotations(), Optional.class)) {
                        param.annotate(Optional.class);
                    }
                    if (!containsAnnotation(param.annotations(), Default.class)) {
                        GeneratedAnnotationUse annotation = param.annotate(Default.class);
                        annotation.param("value", "#[payload]");
                    }
                }
            }

            // With several parameters no abstract check is made, primitiveness comes from
            // FieldUtils, and a Map is recognised by its simple name only.
            if (params.size() > 1) {
                int nonPrimitiveParams = 0;
                int nonPrimitiveParamIndex = -1;
                int maps = 0;
                int mapIndex = -1;
                int index = 0;
                // Counts non-primitive and Map-named parameters and remembers the index of the
                // last of each; the counts decide below whether there is a single candidate.
                for (GeneratedVariable param : method.params()) {
                    if (!FieldUtils.isPrimitive(param.type().fullName())) {
                        if (param.type().name().equals("Map")) {
                            maps++;
                            mapIndex = index;
                        }
                        nonPrimitiveParamIndex = index;
                        nonPrimitiveParams++;
                    }
                    index++;
                }

                // Applies only when exactly one parameter is non-primitive; with two or more
                // non-primitive parameters this block is skipped and only the Map rule below may
                // apply.
                if (nonPrimitiveParamIndex >= 0 && nonPrimitiveParams == 1) {
                    GeneratedVariable param = params.get(nonPrimitiveParamIndex);
                    if (!containsAnnotation(param.annotations(), Optional.class)) {
                        param.annotate(Optional.class);
                    }
                    if (!containsAnnotation(param.annotations(), Default.class)) {
                        GeneratedAnnotationUse annotation = param.annotate(Default.class);
                        annotation.param("value", "#[payload]");
                    }
                }

                // Independent of the rule above, so a single Map among several non-primitive
                // parameters still gets the payload default; if the lone non-primitive parameter
                // is itself the Map, both blocks pick it and the guards make this second pass add
                // nothing.
                if (mapIndex >= 0 && maps == 1) {
                    GeneratedVariable param = params.get(mapIndex);
                    if (!containsAnnotation(param.annotations(), Optional.class)) {
                        param.annotate(Optional.class);
                    }
                    if (!containsAnnotation(param.annotations(), Default.class)) {
                        GeneratedAnnotationUse annotation = param.annotate(Default.class);
                        annotation.param("value", "#[payload]");
                    }
                }
            }
        }
    }

    @Override
    public void visit(GeneratedVariable param) {
        // Stays false when the type cannot be loaded, so an unloadable type is treated as
        // concrete.
        boolean isAbstract = false;
        try {
            Class<?> clazz = Thread.currentThread().getContextClassLoader().loadClass(param.type().fullName());
            isAbstract = Modifier.isAbstract(clazz.getModifiers());
        } catch (ClassNotFoundException e) {
            e.printStackTrace();
        }
        // Only parameters with no annotations at all are marked, so one that already has @Default
        // or any other annotation is left as it is.
        if (!isAbstract && param.annotations().isEmpty() && !FieldUtils.isPrimitive(param.type().fullName())) {
            param.annotate(Optional.class);
        }
    }

    /**
     * Matches by fully qualified name and scans the whole collection without stopping early; an
     * empty collection gives false.
     */
    private boolean containsAnnotation(Collection<GeneratedAnnotationUse> collection, Class<? extends Annotation> clazz) {
        boolean contains = false;
        for (GeneratedAnnotationUse annotation : collection) {
            TypeReference type = annotation.getAnnotationClass();
            String name = type.fullName();
            String clazzName = clazz.getName();
            contains |= name.equals(clazzName);
        }
        return contains;
    }
}
