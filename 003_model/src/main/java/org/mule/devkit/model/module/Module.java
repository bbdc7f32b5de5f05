package org.mule.devkit.model.module;

import com.google.common.base.Optional;

import java.util.List;

import javax.lang.model.element.AnnotationValue;

import org.mule.devkit.model.Field;
import org.mule.devkit.model.Method;
import org.mule.devkit.model.Type;
import org.mule.devkit.model.module.components.exceptionhandler.OnExceptionHandlerComponent;

/**
 * A class annotated with @Connector or @Module, with the components it names.
 */
public interface Module extends Type {

    /**
     * The field annotated with @Config.
     */
    Optional<Field> getConfigStrategy();

    ModuleComponentManager manager();

    /**
     * The friendly name of the annotation, else its name.
     */
    String getFriendlyName();

    /**
     * The handler named by the module's @OnException; the same as {@code manager().handlerComponent()}.
     */
    Optional<OnExceptionHandlerComponent> getExceptionHandler();

    /**
     * The class literals of the module's @ReconnectOn.
     */
    List<AnnotationValue> reconnectOn();

    List<ProcessorMethod> getProcessorMethods();

    List<SourceMethod> getSourceMethods();

    boolean hasSources();

    /**
     * The method annotated with @Start.
     */
    Optional<Method> startable();

    /**
     * The method annotated with @Stop.
     */
    Optional<Method> stoppable();
}
