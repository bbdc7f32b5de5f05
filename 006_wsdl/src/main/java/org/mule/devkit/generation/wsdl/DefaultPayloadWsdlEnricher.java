/*
 * Marks the parameter of each @Processor method that should take the message payload by default,
 * by adding @Default("#[payload]") to the generated parameter. A method with one parameter gets
 * that default when its type is neither primitive nor abstract. If the type is abstract, the
 * parameter gets @RefOnly instead. A method with several parameters gets the default on its only
 * non-primitive parameter, and separately on its only Map parameter. Abstractness is checked
 * against ModelClassCache when the cache knows the type, and every annotate call is guarded so an
 * existing annotation is not added twice.
 */
package org.mule.devkit.generation.wsdl;

import java.lang.annotation.Annotation;
import java.lang.reflect.Modifier;
import java.util.Collection;
import java.util.List;

import org.mule.api.annotations.Processor;
import org.mule.api.annotations.param.Default;
import org.mule.api.annotations.param.RefOnly;
import org.mule.devkit.generation.core.DefaultEnricherVisitor;
import org.mule.devkit.generation.core.domain.ConnectorModel;
import org.mule.devkit.generation.core.util.FieldUtils;
import org.mule.devkit.model.code.GeneratedAnnotationUse;
import org.mule.devkit.model.code.GeneratedMethod;
import org.mule.devkit.model.code.GeneratedVariable;
import org.mule.devkit.model.code.TypeReference;

public class DefaultPayloadWsdlEnricher extends DefaultEnricherVisitor {

    private final ConnectorModel model;

    public DefaultPayloadWsdlEnricher(ConnectorModel model) {
        this.model = model;
    }

    @Override
    public void visit(GeneratedMethod method) {
        List<GeneratedVariable> params = method.params();
        // Methods without @Processor, and processors with no parameters, are left unchanged.
        if (containsAnnotation(method.annotations(), Processor.class)) {
            if (params.size() == 1) {
                GeneratedAnnotationUse annotation;
                GeneratedVariable param = params.get(0);
                // Starts from the modifiers on the generated variable. When ModelClassCache
                // resolves the type to a loaded class, that class's own abstract flag replaces it,
                // so interfaces and abstract classes known to the cache count as abstract.
                boolean isAbstract = param.mods().isAbstract();
                // fullName may carry type arguments; the cache strips them before looking the name
                // up.
                Class<?> clazz = ModelClassCache.getInstance().get(param.type().fullName());
                if (clazz != null) {
                    isAbstract = Modifier.isAbstract(clazz.getModifiers());
                }
                if (!param.type().isPrimitive() && !isAbstract) {
                    if (!containsAnnotation(param.annotations(), Default.class)) {
                        annotation = param.annotate(Default.class);
                        annotation.param("value", "#[payload]");
                    }
                }
                // An abstract parameter never gets the payload default; it is marked @RefOnly
                // instead.
                if (isAbstract) {
                    if (!containsAnnotation(param.annotations(), RefOnly.class)) {
                        param.annotate(RefOnly.class);
                    }
                }
            } else {
                // Example: (int count, Customer c) has one non-primitive parameter, so c gets the
                // payload default. (Map m, Customer c) has two, so the first rule is skipped, but
                // m is the only Map and gets the default.
                if (params.size() > 1) {
                    int nonPrimitiveParams = 0;
                    int nonPrimitiveParamIndex = -1;
                    GeneratedAnnotationUse annotation;
                    int maps = 0;
                    int index = 0;
                    int mapIndex = -1;
                    for (GeneratedVariable param : params) {
                        // Uses FieldUtils.isPrimitive on the full type name, which is a different
                        // test from the type().isPrimitive() used in the single-parameter branch.
                        if (!FieldUtils.isPrimitive(param.type().fullName())) {
                            // Map is matched on name() rather than the full name, so any type
                            // reported as "Map" counts.
                            if (param.type().name().equals("Map")) {
                                maps++;
                                mapIndex = index;
                            }
                            // Keeps the index of the last non-primitive parameter; it is used only
                            // when exactly one exists.
                            nonPrimitiveParamIndex = index;
                            nonPrimitiveParams++;
                        }
                        index++;
                    }
                    if (nonPrimitiveParamIndex >= 0 && nonPrimitiveParams == 1) {
                        GeneratedVariable param = params.get(nonPrimitiveParamIndex);
                        if (!containsAnnotation(param.annotations(), Default.class)) {
                            annotation = param.annotate(Default.class);
                            annotation.param("value", "#[payload]");
                        }
                    }
                    // If the lone non-primitive parameter is also the lone Map, the first rule has
                    // already annotated it, and the containsAnnotation check below keeps a second
                    // @Default off.
                    if (mapIndex >= 0 && maps == 1) {
                        GeneratedVariable param = params.get(mapIndex);
                        if (!containsAnnotation(param.annotations(), Default.class)) {
                            annotation = param.annotate(Default.class);
                            annotation.param("value", "#[payload]");
                        }
                    }


                }

            }

        }
    }

    /**
     * Compares fully qualified annotation names and ORs the result over the whole collection
     * without stopping early; an empty collection gives false.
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
