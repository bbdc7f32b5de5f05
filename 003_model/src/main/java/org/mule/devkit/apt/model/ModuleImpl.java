/*
 * Models one connector or module class. The component manager is assembled on the first manager()
 * call, and that same instance then serves getExceptionHandler and every later caller. Processor
 * and source lists, by contrast, are rebuilt from the annotated methods on each call. The
 * processor list is read-only, while the source list is a new mutable one.
 */
package org.mule.devkit.apt.model;

import com.google.common.base.Optional;

import java.util.ArrayList;
import java.util.Collections;
import java.util.List;

import javax.annotation.processing.ProcessingEnvironment;
import javax.lang.model.element.AnnotationValue;
import javax.lang.model.element.ExecutableElement;
import javax.lang.model.element.TypeElement;
import javax.lang.model.type.TypeKind;

import org.mule.api.annotations.Config;
import org.mule.api.annotations.Connector;
import org.mule.api.annotations.MetaDataScope;
import org.mule.api.annotations.OnException;
import org.mule.api.annotations.Processor;
import org.mule.api.annotations.ReconnectOn;
import org.mule.api.annotations.Source;
import org.mule.devkit.model.Field;
import org.mule.devkit.model.module.Module;
import org.mule.devkit.model.module.ModuleComponentManager;
import org.mule.devkit.model.module.ProcessorMethod;
import org.mule.devkit.model.module.SourceMethod;
import org.mule.devkit.model.module.components.exceptionhandler.OnExceptionHandlerComponent;
import org.mule.devkit.model.module.components.metadatacategory.MetaDataCategoryComponent;

/**
 * A class annotated with @Connector or @Module. Its components are the class of its @Config field,
 * the handler of its @OnException and the categories of its and its processors' @MetaDataScope.
 */
public class ModuleImpl extends TypeImpl implements Module {

    /**
     * Null until manager() first runs, then fixed for the life of this object.
     */
    private ComponentManagerImpl manager;

    public ModuleImpl(TypeElement element, ProcessingEnvironment env) {
        super(element, env);
    }

    @Override
    public Optional<Field> getConfigStrategy() {
        // Absent when no field carries @Config, since the field lookup then returns null.
        return Optional.<Field>fromNullable(field(Config.class));
    }

    @Override
    public ComponentManagerImpl manager() {
        if (manager == null) {
            List<ComponentImpl> configurations = new ArrayList<ComponentImpl>();
            FieldImpl config = field(Config.class);
            // Only a declared type becomes a configuration, so a missing, primitive or array
            // @Config field leaves the list empty; CfgConnector's field gives [CfgConfig].
            if (config != null && config.asTypeMirror().getKind() == TypeKind.DECLARED) {
                configurations.add(new ComponentImpl((TypeElement) env.getTypeUtils().asElement(config.asTypeMirror()), env));
            }
            // The class-level scope, read through its mirror; for CfgConnector it is CfgCategory.
            Optional<MetaDataCategoryComponent> category = component(element, MetaDataScope.class, "value");
            // asSet seeds the list with that category, or with nothing when absent, so the
            // class-level category comes first whenever present.
            List<MetaDataCategoryComponent> categories = new ArrayList<MetaDataCategoryComponent>(category.asSet());
            for (ExecutableElement processor : methods(Processor.class)) {
                Optional<MetaDataCategoryComponent> own = component(processor, MetaDataScope.class, "value");
                // Processor scopes follow in method order; contains relies on wrapper equality of
                // elements, so a class named twice is listed once.
                if (own.isPresent() && !categories.contains(own.get())) {
                    categories.add(own.get());
                }
            }
            // Only an @OnException on the class itself is read here, through its Class-valued
            // handler member.
            manager = new ComponentManagerImpl(configurations, this.<OnExceptionHandlerComponent>component(element, OnException.class, "handler"),
                    category, categories);
        }
        return manager;
    }

    @Override
    public String getFriendlyName() {
        Connector connector = getAnnotation(Connector.class);
        org.mule.api.annotations.Module module = getAnnotation(org.mule.api.annotations.Module.class);
        // @Connector takes precedence over @Module; with neither, the simple class name is used.
        String name = connector != null ? connector.name() : module != null ? module.name() : getName();
        String friendlyName = connector != null ? connector.friendlyName() : module != null ? module.friendlyName() : "";
        // An empty friendlyName falls back to that name, so a class with neither annotation
        // returns its simple name.
        return friendlyName.isEmpty() ? name : friendlyName;
    }

    @Override
    public Optional<OnExceptionHandlerComponent> getExceptionHandler() {
        return manager().handlerComponent();
    }

    @Override
    public List<AnnotationValue> reconnectOn() {
        // Reads only a @ReconnectOn on the class itself; the list is empty without it.
        return classValues(element, ReconnectOn.class, "exceptions");
    }

    @Override
    public List<ProcessorMethod> getProcessorMethods() {
        List<ProcessorMethod> processors = new ArrayList<ProcessorMethod>();
        for (ExecutableElement processor : methods(Processor.class)) {
            processors.add(new ProcessorMethodImpl(processor, env, this));
        }
        // Wrapped read-only, so callers cannot add processors; each ProcessorMethodImpl is given
        // this module.
        return Collections.unmodifiableList(processors);
    }

    @Override
    public List<SourceMethod> getSourceMethods() {
        List<SourceMethod> sources = new ArrayList<SourceMethod>();
        for (ExecutableElement source : methods(Source.class)) {
            sources.add(new MethodImpl(source, env));
        }
        // A new list on each call; hasSources builds it only to test for emptiness.
        return sources;
    }

    @Override
    public boolean hasSources() {
        return !getSourceMethods().isEmpty();
    }
}
