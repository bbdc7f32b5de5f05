/*
 * Builds one public operations class for a module, with one method per processor method. Each
 * method creates a fresh connector, sets its config, calls start, calls the processor with
 * forwarded parameters, calls stop and returns the result. The class is registered as
 * EXTENSION_OPERATIONS_ADAPTER, and the extension adapter is annotated with @Operations naming it.
 * For paged processors, the signature step has PaginationDelegate generate and register the
 * wrapper class first, because the return statement later fetches it as the PAGINATION_WRAPPER
 * product. Methods with an exception handler or reconnectOn need an
 * EXTENSION_EXCEPTION_HANDLER_ADAPTER product already registered.
 */
package org.mule.devkit.generation.extension.operation;

import com.google.common.base.Optional;

import java.io.InputStream;
import java.util.Arrays;
import java.util.Collections;
import java.util.List;
import java.util.stream.Stream;

import javax.lang.model.type.TypeMirror;

import org.mule.api.MuleEvent;
import org.mule.api.MuleMessage;
import org.mule.api.annotations.param.MetaDataKeyParamAffectsType;
import org.mule.devkit.api.pagination.PagingConfiguration;
import org.mule.devkit.generation.api.GenerationException;
import org.mule.devkit.generation.api.Product;
import org.mule.devkit.generation.extension.AbstractExtensionMigrationGenerator;
import org.mule.devkit.generation.extension.DocumentationLinks;
import org.mule.devkit.generation.extension.ExtensionGeneratorUtils;
import org.mule.devkit.generation.utils.SimpleReplacementStrategy;
import org.mule.devkit.model.Method;
import org.mule.devkit.model.Parameter;
import org.mule.devkit.model.code.ExpressionFactory;
import org.mule.devkit.model.code.GeneratedAnnotationUse;
import org.mule.devkit.model.code.GeneratedBlock;
import org.mule.devkit.model.code.GeneratedClass;
import org.mule.devkit.model.code.GeneratedInvocation;
import org.mule.devkit.model.code.GeneratedMethod;
import org.mule.devkit.model.code.GeneratedVariable;
import org.mule.devkit.model.code.Type;
import org.mule.devkit.model.code.TypeReference;
import org.mule.devkit.model.module.Module;
import org.mule.devkit.model.module.ProcessorMethod;
import org.mule.runtime.api.bulk.BulkOperationResult;
import org.mule.runtime.api.connection.ConnectionException;
import org.mule.runtime.extension.api.annotation.OnException;
import org.mule.runtime.extension.api.annotation.Operations;
import org.mule.runtime.extension.api.annotation.param.MediaType;

public class OperationsGenerator extends AbstractExtensionMigrationGenerator {

    /**
     * Replaced with a new instance on each generate call that finds processor methods;
     * getOperationSignature uses it for paged processors, so it stays null until then.
     */
    private PaginationDelegate paginationDelegate;

    /**
     * Declares the products this generator relies on; EXTENSION_ADAPTER is read in generate and
     * EXTENSION_EXCEPTION_HANDLER_ADAPTER in addExceptionEnricher.
     */
    public List<Product> consumes() {
        return Arrays.asList(
                Product.EXTENSION_ADAPTER,
                Product.EXTENSION_CONFIG_FACTORY,
                Product.EXTENSION_CONNECTION_PROVIDER,
                Product.EXTENSION_EXCEPTION_HANDLER_ADAPTER,
                Product.EXTENSION_OPERATIONS_ADAPTER,
                Product.EXTENSION_METADATA_OUTPUT_GENERATOR);
    }

    public List<Product> produces() {
        return Collections.singletonList(Product.EXTENSION_OPERATIONS_ADAPTER);
    }

    @Override
    public boolean shouldGenerate(Module module) {
        return true;
    }

    @Override
    public void generate(Module module) throws GenerationException {
        // With no processor methods, no operations class is created, nothing is registered and the
        // extension adapter gets no @Operations annotation.
        if (module.getProcessorMethods().isEmpty()) {
            return;
        }
        paginationDelegate = new PaginationDelegate(this.ctx());
        String operationClassName = getExtensionOperationClassName(module);
        String operationPackage = getExtensionOperationPackageName();
        // 1 = public
        GeneratedClass operationsClass = ctx().getCodeModel()._package(operationPackage).
                _class(1, operationClassName);

        for (ProcessorMethod processorMethod : module.getProcessorMethods()) {
            generateOperationFromProcessorMethod(module, operationsClass, processorMethod);
        }

        ctx().registerProduct(Product.EXTENSION_OPERATIONS_ADAPTER, operationsClass);
        GeneratedClass extensionClass = ctx().getProduct(Product.EXTENSION_ADAPTER);
        // The generated class itself is the annotation value, so the extension class refers to the
        // operations class by type.
        extensionClass.annotate(Operations.class).param("value", operationsClass);
    }


    private void generateOperationFromProcessorMethod(Module module, GeneratedClass operationsClass, ProcessorMethod processor) {
        GeneratedMethod operation = getOperationSignature(module, operationsClass, processor);
        addExceptionHandlingToOperation(processor, operation);
        // Each operation body declares its own local named "connector", holding a new instance of
        // the module class; later statements and the paged wrapper use this instance.
        GeneratedVariable connectorLib = operation.body().decl(ref(module.asTypeMirror()), "connector", _new(module));
        generateSetConnectorConfig(module, operation, connectorLib);
        // The start call is placed before the processor call and the stop call after it; a paged
        // operation's connector is not stopped.
        addLifecycleToOperation(module, processor, operation, connectorLib);
        ExtensionGeneratorUtils.addJavaDoc(processor, operation);

        ctx().registerProduct(Product.EXTENSION_OPERATIONS_METHOD_ADAPTER, processor, operation);
    }

    private GeneratedMethod getOperationSignature(Module module, GeneratedClass operationsClass, ProcessorMethod processorMethod) {

        GeneratedClass extension = getExtensionClass();
        String operationName = processorMethod.getName();
        if (processorMethod.isPaged()) {
            Optional<Type> connection = (module.getConfigStrategy().isPresent() ? Optional.of(getStrategyBaseType(module)) : Optional.<Type>absent());
            // Must run before the body is built, because getOperationReturnStatement looks up the
            // wrapper this call registers.
            paginationDelegate.generatePaginationWrapper(module, extension, processorMethod, connection);
            TypeReference wrapperInterface = paginationDelegate.wrapperInterface(module, processorMethod, connection);
            return operationsClass.method(1, wrapperInterface, operationName);
        } else {

            TypeMirror returnType = processorMethod.getReturnType();
            if (isSerializableType(returnType)) {
                GeneratedMethod method = operationsClass.method(1, ref(InputStream.class), operationName);
                GeneratedAnnotationUse mimeType = method.annotate(ref(MediaType.class));

                if (isXmlType(returnType)) {
                    mimeType.param("value", "application/xml");
                } else if (isJsonType(returnType)) {
                    mimeType.param("value", "application/json");
                } else {
                    // Reached only for DataHandler types, the one serializable case that is
                    // neither XML nor JSON.
                    mimeType.param("value", "*/*");
                }
                return method;
            } else if (returnType.toString().contains(BulkOperationResult.class.getSimpleName())) {
                return operationsClass.method(1, ref(BulkOperationResult.class), operationName);
            } else {
                return operationsClass.method(1, ref(returnType), operationName);
            }
        }
    }

    /**
     * Every check works on the type's string form; any type whose name contains "DataHandler"
     * counts, whatever its package.
     */
    private boolean isSerializableType(TypeMirror returnType) {
        return isJsonType(returnType) || isXmlType(returnType) || returnType.toString().contains("DataHandler");
    }

    private boolean isXmlType(TypeMirror type) {
        // Prefix match on the full type string: "org.dom4j.Document" matches, but
        // "java.util.List<org.dom4j.Document>" does not, because it starts with java.util.
        return Stream.of("javax.xml", "org.dom4j", "org.jdom").anyMatch(pa -> type.toString().startsWith(pa));
    }

    private boolean isJsonType(TypeMirror type) {
        return Stream.of("org.json", "com.google.gson", "com.fasterxml.jackson", "org.codehaus.jackson").anyMatch(pa -> type.toString().startsWith(pa));
    }

    private void addExceptionHandlingToOperation(ProcessorMethod processorMethod, GeneratedMethod operation) {
        addExceptionEnricher(processorMethod, operation);
        // add exception handling
        processorMethod.getThrownTypes().forEach(e -> {
            // Maps the thrown type to the runtime ConnectionException when its string is a
            // substring of "org.mule.api.ConnectionException", for example that exact name. Any
            // other thrown type is declared unchanged by name.
            String exceptionName = "org.mule.api.ConnectionException".contains(e.toString()) ? ConnectionException.class.getName() : e.toString();
            operation._throws(ctx().getCodeModel().refClass(exceptionName));
        });
    }

    /**
     * Emits start first. For non-void processors, the return path places stop itself, except when
     * paged. For void processors, the invocation is added and then stop.
     */
    private void addLifecycleToOperation(Module module, ProcessorMethod processorMethod, GeneratedMethod operation, GeneratedVariable connectorLib) {
        addLifecycleInvoke(module.startable(), operation, connectorLib);

        // Building the invocation also declares the operation's parameters and their javadoc, so
        // this runs even on the void path before any statement uses it.
        GeneratedInvocation processorInvocation = getConnectorProcessorInvokation(processorMethod, operation, connectorLib);

        if (!returnsVoid(processorMethod)) {
            getOperationReturnStatement(module, processorMethod, operation, connectorLib, processorInvocation);
        } else {
            addEventOrMessageCommentIfRequired(processorMethod, operation);
            operation.body().add(processorInvocation);
            addLifecycleInvoke(module.stoppable(), operation, connectorLib);
        }
    }

    private boolean hasMuleInternalTypeParameter(ProcessorMethod processorMethod) {
        return processorMethod.getParameters().stream().anyMatch(p -> p.asTypeMirror().toString().contains("MuleMessage")
                || p.asTypeMirror().toString().contains("MuleEvent"));
    }

    private void getOperationReturnStatement(Module module,
                                             ProcessorMethod processorMethod,
                                             GeneratedMethod operation,
                                             GeneratedVariable connectorLib,
                                             GeneratedInvocation processorInvocation) {
        if (!processorMethod.isPaged()) {
            // Checked against the processor's original return type, so JSON and XML types never
            // get this annotation here; getOperationSignature already annotated them.
            if (shouldHaveMimeTypeAnnotation(processorMethod)) {
                operation.javadoc().add("TODO: @MediaType should be used in this method. Ro learn more about @MediaType see: " + DocumentationLinks.MEDIA_TYPES + "\n");
                operation.annotate(ref(MediaType.class)).param("value", "*/*");
            }

            addEventOrMessageCommentIfRequired(processorMethod, operation);

            if (isSerializableType(processorMethod.getReturnType())) {
                operation.body().add(ExpressionFactory.inlineComment("TODO: Manual work required, serializable outputs (XML, Json, CSV) must be returned as InputStreams in Mule 4."));
                operation.body().add(ExpressionFactory.inlineComment("The @MediaType annotation let's you specify the mime type of the output InputStream. To learn more about MediaTypes see: " + DocumentationLinks.MEDIA_TYPES));
            }

            // The result goes into a local so that stop can run after the processor call and
            // before return. The local keeps the processor's own return type rather than the
            // operation's declared type.
            GeneratedVariable result = operation.body().decl(ref(processorMethod.getReturnType()), "result", processorInvocation);
            addLifecycleInvoke(module.stoppable(), operation, connectorLib);
            operation.body()._return(result);
        } else {
            // The connector is not stopped: the wrapper fetches the pages with it later.
            GeneratedClass paginationWrapper = ctx().getProduct(Product.PAGINATION_WRAPPER, processorMethod);
            addEventOrMessageCommentIfRequired(processorMethod, operation);
            // Constructor arguments go in the order the wrapper's constructor declares them: the
            // paging delegate from the processor call first, then the connector.
            operation.body()._return(ExpressionFactory._new(paginationWrapper).arg(processorInvocation).arg(connectorLib));
        }
    }

    /**
     * True only for a return type of exactly java.lang.String or java.io.InputStream, and only
     * when the processor has no metadata key parameter affecting OUTPUT or BOTH.
     */
    private boolean shouldHaveMimeTypeAnnotation(ProcessorMethod processorMethod) {
        String returnType = processorMethod.getReturnType().toString();
        boolean isMimeTypeable = returnType.equals(String.class.getName()) || returnType.equals(InputStream.class.getName());
        return (isMimeTypeable && processorMethod.getMetaDataKeyParameter(Arrays.asList(MetaDataKeyParamAffectsType.OUTPUT, MetaDataKeyParamAffectsType.BOTH)) == null);
    }

    /**
     * Arguments are added in the processor's parameter order, so the generated call matches the
     * processor's signature position by position.
     */
    private GeneratedInvocation getConnectorProcessorInvokation(ProcessorMethod processorMethod, GeneratedMethod operation, GeneratedVariable connectorLib) {
        GeneratedInvocation processorInvocation = connectorLib.invoke(processorMethod.getName());

        for (Parameter<Method<org.mule.devkit.model.Type>> originParam : processorMethod.getParameters()) {
            addConnectorProcessorInvokeParameter(operation, processorInvocation, originParam);
            //Write javadoc
            ExtensionGeneratorUtils.addJavaDocForParameter(processorMethod, operation, originParam.getName());
        }
        return processorInvocation;
    }

    /**
     * MuleMessage and MuleEvent parameters do not become operation parameters; the call gets a
     * null cast to that type instead. Every other parameter becomes an operation parameter with
     * the same name and its annotations. Types containing "PagingConfiguration" become the devkit
     * PagingConfiguration, and the configuration replacements are updated for each kept parameter.
     */
    private void addConnectorProcessorInvokeParameter(GeneratedMethod operation, GeneratedInvocation processorInvocation, Parameter<Method<org.mule.devkit.model.Type>> originParam) {
        TypeMirror asTypeMirror = originParam.asTypeMirror();
        if (asTypeMirror.toString().contains(MuleMessage.class.getCanonicalName())) {
            processorInvocation.arg(ExpressionFactory.cast(ref(MuleMessage.class), ExpressionFactory._null()));
        } else if (asTypeMirror.toString().contains(MuleEvent.class.getCanonicalName())) {
            processorInvocation.arg(ExpressionFactory.cast(ref(MuleEvent.class), ExpressionFactory._null()));
        } else {
            Type paramType = ref(asTypeMirror);
            if (asTypeMirror.toString().contains("PagingConfiguration")) {
                paramType = ref(PagingConfiguration.class);
            }

            GeneratedVariable newParam = operation.param(paramType, originParam.getName());
            annotateParameter(originParam, newParam);

            // The argument is the new operation parameter itself, so callers' values pass straight
            // through to the processor.
            processorInvocation.arg(newParam);

            //Update configuration json
            new SimpleReplacementStrategy(ctx(), Collections.singletonList("configuration-replacements.json")).updateComplexFieldSource(originParam.asType());
        }
    }

    /**
     * When the module has no such lifecycle method, nothing is emitted, so operations of modules
     * without start or stop call only the processor.
     */
    private void addLifecycleInvoke(Optional<Method> lifecycleMethod, GeneratedMethod operation, GeneratedVariable connectorLib) {
        if (lifecycleMethod.isPresent()) {
            operation.body().add(connectorLib.invoke(lifecycleMethod.get().getName()));
        }
    }

    private void addExceptionEnricher(ProcessorMethod method, GeneratedMethod operation) {
        // Needs the EXTENSION_EXCEPTION_HANDLER_ADAPTER product registered for this method;
        // @OnException is added only when a handler exists or reconnectOn is non-empty.
        if (method.getExceptionHandler().isPresent() || !method.reconnectOn().isEmpty()) {
            GeneratedClass enricherClass = ctx().getProduct(Product.EXTENSION_EXCEPTION_HANDLER_ADAPTER, method);
            operation.annotate(OnException.class).param("value", enricherClass);
        }
    }

    /**
     * Comments are appended at the body's current end, so where they appear depends on the caller.
     * They come before the invocation for void methods, before the result local for non-paged
     * methods and before the return for paged methods.
     */
    private void addEventOrMessageCommentIfRequired(ProcessorMethod processor, GeneratedMethod operation) {
        GeneratedBlock body = operation.body();
        if (this.hasMuleInternalTypeParameter(processor)) {
            body.add(ExpressionFactory.inlineComment("TODO: Accessing the Message or Event is no longer permitted in SDK operations."));
            body.add(ExpressionFactory.inlineComment("Operations should clearly define which data they need through their parameters. This helps ensuring that:"));
            body.add(ExpressionFactory.inlineComment(" -> Strict type checking works on every component"));
            body.add(ExpressionFactory.inlineComment(" -> Avoid operations which only works if placed in a particular part of the flow or before/after some component"));
            body.add(ExpressionFactory.inlineComment(" -> No operation can access flowVars (they are exclusive to the user)"));
            body.add(ExpressionFactory.inlineComment("For more information about SDK operations, see: " + DocumentationLinks.OPERATIONS));
        }
    }
}
