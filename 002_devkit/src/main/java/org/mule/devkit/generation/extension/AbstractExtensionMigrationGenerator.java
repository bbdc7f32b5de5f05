/*
 * Shared helpers for generators that turn a connector model into extension source. Configurable
 * fields and method parameters become fields on a generated class, each with a setter, a getter
 * and extension annotations translated from the source annotations. Translation always goes
 * through annotateParameter, whose six checks are independent, so one field can get several
 * annotations. Operation bodies are built by creating the connector and passing it the config or
 * connection strategy. getExtensionClass and getExtensionOperationPackageName read the extension
 * product from the context, so that product must already be registered.
 */
package org.mule.devkit.generation.extension;

import java.util.List;

import org.apache.commons.lang.StringUtils;
import org.mule.api.annotations.Configurable;
import org.mule.api.annotations.display.FriendlyName;
import org.mule.api.annotations.display.Placement;
import org.mule.devkit.generation.AbstractCodeGenerator;
import org.mule.devkit.generation.api.ModuleGenerator;
import org.mule.devkit.generation.api.Product;
import org.mule.devkit.model.Field;
import org.mule.devkit.model.Type;
import org.mule.devkit.model.Variable;
import org.mule.devkit.model.code.ExpressionFactory;
import org.mule.devkit.model.code.GeneratedAnnotationUse;
import org.mule.devkit.model.code.GeneratedClass;
import org.mule.devkit.model.code.GeneratedExpression;
import org.mule.devkit.model.code.GeneratedField;
import org.mule.devkit.model.code.GeneratedInvocation;
import org.mule.devkit.model.code.GeneratedMethod;
import org.mule.devkit.model.code.GeneratedVariable;
import org.mule.devkit.model.module.Module;
import org.mule.devkit.model.module.ProcessorMethod;
import org.mule.devkit.model.module.components.connection.ConnectionComponent;
import org.mule.runtime.api.meta.ExpressionSupport;
import org.mule.runtime.extension.api.annotation.Expression;
import org.mule.runtime.extension.api.annotation.metadata.MetadataKeyId;
import org.mule.runtime.extension.api.annotation.param.Config;
import org.mule.runtime.extension.api.annotation.param.Connection;
import org.mule.runtime.extension.api.annotation.param.Content;
import org.mule.runtime.extension.api.annotation.param.Optional;
import org.mule.runtime.extension.api.annotation.param.Parameter;
import org.mule.runtime.extension.api.annotation.param.display.DisplayName;

public abstract class AbstractExtensionMigrationGenerator extends AbstractCodeGenerator implements ModuleGenerator {

    /**
     * Attribute names for the generated Placement annotation; annotateIfPlacement writes only tab
     * and order.
     */
    public static final String TAB = "tab";
    public static final String GROUP = "group";
    public static final String ORDER = "order";

    protected List<Field> getDeclaredConfigurables(ConnectionComponent component) {
        return component.asType().getFieldsAnnotatedWith(Configurable.class);
    }

    /**
     * Adds one field per configurable, in list order; an empty list adds nothing.
     */
    protected void fieldsToExtensionParameter(final GeneratedClass parametersContainer, final List<Field> configurables) {
        for (Field field : configurables) {
            fieldsToExtensionParameter(parametersContainer, field);
        }
    }

    private void fieldsToExtensionParameter(final GeneratedClass configurationClass, Field field) {
        // The field's type and name are copied from the source field. Its modifier flag differs
        // from the one methodParamToExtensionParameter passes.
        GeneratedField extensionParameter = configurationClass.field(4, ref(field.asTypeMirror()), field.getName());
        extensionParameter.annotate(Parameter.class);
        // Unlike the method-parameter path, this path copies the field's javadoc summary; a blank
        // summary adds nothing.
        ExtensionGeneratorUtils.addJavaDoc(field, extensionParameter);
        generateSetAndGet(configurationClass, extensionParameter);
        annotateParameter(field, extensionParameter);
    }

    /**
     * Protected so subclasses can change accessor generation for both configurable fields and
     * method parameters.
     */
    protected void generateSetAndGet(GeneratedClass configurationClass, GeneratedField extensionParameter) {
        configurationClass.setter(extensionParameter);
        configurationClass.getter(extensionParameter);
    }

    /**
     * Returns the new field so the caller can keep working with it; no javadoc is copied on this
     * path.
     */
    protected GeneratedField methodParamToExtensionParameter(GeneratedClass configurationClass, org.mule.devkit.model.Parameter param) {
        GeneratedField extensionParameter = configurationClass.field(1, ref(param.asTypeMirror()), param.getName());
        extensionParameter.annotate(Parameter.class);
        generateSetAndGet(configurationClass, extensionParameter);
        annotateParameter(param, extensionParameter);
        return extensionParameter;
    }

    /**
     * Each check reads one property of the source variable and adds at most one annotation. A
     * parameter that is optional, literal and a metadata key gets three annotations.
     */
    protected void annotateParameter(Variable param, GeneratedVariable fieldParameter) {
        annotateIfOptional(param, fieldParameter);
        annotateIfLiteral(param, fieldParameter);
        annotateIfPlacement(param, fieldParameter);
        annotateIfFriendlyName(param, fieldParameter);
        annotateIfPayload(param, fieldParameter);
        annotateIfMetadataKeyParam(param, fieldParameter);
    }

    private void annotateIfMetadataKeyParam(Variable param, GeneratedVariable fieldParameter) {
        if (param.metaDataKey().isPresent()) {
            fieldParameter.annotate(MetadataKeyId.class);
        }
    }

    private void annotateIfPayload(Variable param, GeneratedVariable fieldParameter) {
        if (param.isPayload()) {
            fieldParameter.annotate(Content.class);
        }
    }

    protected void annotateIfOptional(Variable param, GeneratedVariable fieldParameter) {
        // An optional payload gets @Content from annotateIfPayload but no @Optional, and so loses
        // its default value.
        if (param.isOptional() && !param.isPayload()) {
            GeneratedAnnotationUse optional = fieldParameter.annotate(Optional.class);
            // The default value is written only when one exists, so an optional parameter without
            // a default gets a bare @Optional.
            if (param.hasDefaultValue()) {
                optional.param("defaultValue", param.getDefaultValue());
            }
        }
    }

    protected void annotateIfLiteral(Variable param, GeneratedVariable fieldParameter) {
        if (param.isLiteral()) {
            GeneratedAnnotationUse expression = fieldParameter.annotate(Expression.class);
            // Literal parameters are marked as not accepting expressions.
            expression.param("value", ExpressionSupport.NOT_SUPPORTED);
        }
    }

    protected void annotateIfFriendlyName(Variable param, GeneratedVariable fieldParameter) {
        // Only the friendly name's value is copied; a parameter without @FriendlyName gets no
        // @DisplayName.
        FriendlyName friendlyName = param.getAnnotation(FriendlyName.class);
        if (friendlyName != null) {
            GeneratedAnnotationUse displayName = fieldParameter.annotate(DisplayName.class);
            displayName.param("value", friendlyName.value());
        }
    }

    protected void annotateIfPlacement(Variable param, GeneratedVariable fieldParameter) {
        if (param.placement().isPresent()) {
            Placement connectorPlacement = param.placement().get();
            GeneratedAnnotationUse placement = fieldParameter.annotate(org.mule.runtime.extension.api.annotation.param.display.Placement.class);
            // A null, empty or whitespace-only tab is left out of the annotation.
            if (!StringUtils.isBlank(connectorPlacement.tab())) {
                placement.param(TAB, connectorPlacement.tab());
            }
            // Order 1 is treated as the default and omitted: order 3 writes order = 3, while order
            // 1 writes nothing. The source group is never copied.
            if (connectorPlacement.order() != 1) {
                placement.param(ORDER, connectorPlacement.order());
            }
        }
    }

    /**
     * Builds a constructor-call expression for the type; any arguments are added on the returned
     * invocation.
     */
    protected GeneratedInvocation _new(Type type) {
        return ExpressionFactory._new(ref(type.asTypeMirror()));
    }

    protected boolean hasConfigurableFields(Type type) {
        return !type.getFieldsAnnotatedWith(Configurable.class).isEmpty();
    }

    protected boolean hasInheritedConfigurables(Type configurationComponent) {
        // Walks up the superclass chain recursively and returns true at the first ancestor with
        // @Configurable fields. The type's own fields are not checked, and a type with no
        // superclass yields false.
        return configurationComponent.hasSuperClass() && (hasConfigurableFields(configurationComponent.getSuperClass()) || hasInheritedConfigurables(configurationComponent.getSuperClass()));
    }

    protected org.mule.devkit.model.code.Type getStrategyBaseType(Module module) {
        // Calls get() on the config strategy without checking, so the module must have one or the
        // call throws.
        return ref(module.getConfigStrategy().get().asTypeMirror());
    }

    protected GeneratedClass getExtensionClass() {
        return ctx().getProduct(Product.EXTENSION_ADAPTER);
    }

    protected GeneratedVariable generateConnectorLib(Module module, GeneratedMethod method) {
        // Declares a local named connector that holds a new instance of the module class.
        return method.body().decl(ref(module.asTypeMirror()), "connector", _new(module));
    }

    protected void generateSetConnectorConfig(Module module, GeneratedMethod operation, GeneratedVariable connectorLib) {
        // Without a config strategy the operation gets neither a strategy parameter nor a setter
        // call.
        if (module.getConfigStrategy().isPresent()) {
            GeneratedExpression configReference;

            // A module with neither connection management nor an OAuth2 component receives the
            // strategy as an @Config parameter. Any other module receives it as an @Connection
            // parameter. Both use the same strategy type.
            if (!module.manager().hasConnectionManagement() && !module.manager().oauth2Component().isPresent()) {
                configReference = generateConfigFactoryParam(module, operation);
            } else {
                configReference = generateConnectionParam(module, operation);
            }

            // Generates a call to the setter of the strategy field on the connector, passing the
            // new parameter.
            operation.body()
                .invoke(connectorLib, ExtensionGeneratorUtils.getSetterName(module.getConfigStrategy().get()))
                .arg(configReference);
        }
    }

    protected GeneratedVariable generateConfigFactoryParam(Module module, GeneratedMethod operation) {
        GeneratedVariable configParam = operation.param(getStrategyBaseType(module), "config");
        configParam.annotate(Config.class);
        return configParam;
    }

    protected GeneratedVariable generateConnectionParam(Module module, GeneratedMethod operation) {
        GeneratedVariable connectionParam = operation.param(getStrategyBaseType(module), "connection");
        connectionParam.annotate(Connection.class);
        return connectionParam;
    }

    protected boolean returnsVoid(ProcessorMethod processorMethod) {
        // Compares the return type's string form with "void", so only a primitive void return
        // matches; java.lang.Void does not.
        return processorMethod.getReturnType().toString().equals(void.class.toString());
    }

    protected String getExtensionOperationClassName(Module module) {
        // For example, module name sales gives SalesOperations; only the first letter is
        // uppercased.
        return StringUtils.capitalize(module.getName()) + "Operations";
    }

    protected String getExtensionOperationPackageName() {
        // For example, an extension class in org.example.extension gives
        // org.example.extension.operation.
        return getExtensionClass().getPackage().name() + ".operation";
    }
}
