/*
 * For a paged processor, generates a class in the extension package plus ".paged", named after the
 * processor with "PaginationWrapper" appended and implementing PagingProvider<connection,
 * element>. Its constructor takes a ProviderAwarePagingDelegate and a connector instance and
 * stores them in private fields. getPage, getTotalResults and close forward to the delegate, and
 * each wraps any exception in a RuntimeException. The class is registered as PAGINATION_WRAPPER
 * keyed by the processor, which OperationsGenerator reads when it builds the paged operation's
 * return. wrapperInterface builds the same interface type without generating anything.
 */
package org.mule.devkit.generation.extension.operation;

import com.google.common.base.Optional;

import java.util.List;

import org.apache.commons.lang.StringUtils;
import org.mule.devkit.api.pagination.ProviderAwarePagingDelegate;
import org.mule.devkit.generation.ContextAwareDelegate;
import org.mule.devkit.generation.api.Context;
import org.mule.devkit.generation.api.Product;
import org.mule.devkit.generation.extension.DocumentationLinks;
import org.mule.devkit.model.code.ExpressionFactory;
import org.mule.devkit.model.code.GeneratedBlock;
import org.mule.devkit.model.code.GeneratedCatchBlock;
import org.mule.devkit.model.code.GeneratedClass;
import org.mule.devkit.model.code.GeneratedField;
import org.mule.devkit.model.code.GeneratedMethod;
import org.mule.devkit.model.code.GeneratedTry;
import org.mule.devkit.model.code.Type;
import org.mule.devkit.model.code.TypeReference;
import org.mule.devkit.model.module.Module;
import org.mule.devkit.model.module.ProcessorMethod;
import org.mule.runtime.api.exception.MuleException;
import org.mule.runtime.extension.api.runtime.streaming.PagingProvider;

/**
 * Generates PagingProvider wrapper classes for paged processor methods.
 */
public class PaginationDelegate extends ContextAwareDelegate {

    /**
     * Inserted as an inline comment in every generated catch block; the constants after it give
     * the generated method and field names.
     */
    public static final String TODO_HANDLE_EXCEPTION = "TODO: Dummy catch implementation you should handle the exception property. see: " + DocumentationLinks.ERRORS;
    public static final String GET_PAGE = "getPage";
    public static final String CLOSE = "close";
    public static final String GET_TOTAL_RESULTS = "getTotalResults";
    public static final String DELEGATE = "delegate";
    public static final String CONNECTOR = "connector";

    public PaginationDelegate(Context context) {
        super(context);
    }

    /**
     * The element type is the first type argument of the processor's generic return type. The
     * connection is conn when present and the module type otherwise. Example: processor
     * "listItems" in package "x.ext" gives class "x.ext.paged.ListItemsPaginationWrapper".
     */
    public void generatePaginationWrapper(Module module, GeneratedClass extension, final ProcessorMethod processor, Optional<Type> conn) {
        Type returnType = getParameterizedPagedProviderReturnType(processor);
        Type connectionType = (conn.isPresent() ? conn.get() : ref(module.asTypeMirror()));

        // 1 = public
        GeneratedClass paginationWrapper = ctx().getCodeModel()._package(extension.getPackage().name() + ".paged")._class(1, StringUtils.capitalize(processor.getName() + "PaginationWrapper"))
                ._implements(ref(PagingProvider.class).narrow(connectionType).narrow(returnType));

        // The constructor is created before the fields because each field helper appends a
        // constructor parameter. Delegate then connector fixes the argument order that the
        // operation's new expression relies on.
        GeneratedMethod paginationWrapperConstructor = generateWrapperConstructor(paginationWrapper);

        GeneratedField delegateConnector = paginateProviderFieldDelegate(processor, paginationWrapper, paginationWrapperConstructor);
        GeneratedField apiConnector = paginateProviderConnectorField(module, processor, paginationWrapper, paginationWrapperConstructor);

        //getPage override method
        getPageMethodWrapper(returnType, connectionType, paginationWrapper, delegateConnector, apiConnector);

        //getTotalResults override method
        getTotalResultsMethodWrapper(paginationWrapper, delegateConnector, apiConnector, connectionType);

        //close override method
        closeMethodWrapper(paginationWrapper, delegateConnector, connectionType);

        ctx().registerProduct(Product.PAGINATION_WRAPPER, processor, paginationWrapper);
    }

    /**
     * Must produce the same type as the implements clause in generatePaginationWrapper, because
     * the operation method returns this type and hands back the wrapper instance.
     */
    public TypeReference wrapperInterface(Module module, ProcessorMethod processorMethod, Optional<Type> connection) {
        Type returnType = getParameterizedPagedProviderReturnType(processorMethod);
        Type connectionType = (connection.isPresent() ? connection.get() : ref(module.asTypeMirror()));

        return ref(PagingProvider.class).narrow(connectionType).narrow(returnType);
    }

    private GeneratedField paginateProviderFieldDelegate(ProcessorMethod processor, GeneratedClass wrapper, GeneratedMethod constructor) {
        // 4 = private
        GeneratedField delegateConnector = wrapper.field(4, getDelegateType(processor), DELEGATE);
        // The constructor parameter is "delegateWrapper" and is assigned to the private "delegate"
        // field.
        constructor.body().assign(delegateConnector, constructor.param(getDelegateType(processor), DELEGATE.concat("Wrapper")));
        return delegateConnector;
    }

    /**
     * Expects the processor's return type to carry at least one type argument; index 0 is the
     * paged element type.
     */
    private Type getParameterizedPagedProviderReturnType(ProcessorMethod processorMethod) {
        return ref(processorMethod.getReturnGenericType().getGenericTypeArguments().get(0).getType());
    }

    /**
     * Index 1 is the paged connection type, so the return type must carry at least two type
     * arguments.
     */
    private Type getParameterizedPagedProviderConnection(ProcessorMethod processorMethod) {
        return ref(processorMethod.getReturnGenericType().getGenericTypeArguments().get(1).getType());
    }

    /**
     * Type arguments are ordered element, then connection, the reverse of PagingProvider's
     * connection-then-element order.
     */
    public TypeReference getDelegateType(ProcessorMethod processor) {
        return ref(ProviderAwarePagingDelegate.class).narrow(getParameterizedPagedProviderReturnType(processor)).narrow(getParameterizedPagedProviderConnection(processor));
    }

    private GeneratedField paginateProviderConnectorField(Module module, ProcessorMethod processor, GeneratedClass wrapper, GeneratedMethod constructor) {
        Type connectionType = getParameterizedPagedProviderConnection(processor);
        // 4 = private
        GeneratedField apiConnector = wrapper.field(4, ref(module.asType()), CONNECTOR);
        constructor.body().assign(apiConnector, constructor.param(ref(module.asType()), CONNECTOR.concat("Lib")));

        if (!connectionType.fullName().equals(module.getQualifiedName().toString())) {
            //The paged connection type is not the connector class. Add additional javadoc for the connector field
            apiConnector.javadoc().add(String.format("TODO: Replace connector class for %s", connectionType.fullName()));
        }

        return apiConnector;
    }

    private GeneratedMethod generateWrapperConstructor(GeneratedClass paginationWrapper) {
        // 1 = public
        return paginationWrapper.constructor(1);
    }

    /**
     * The generated getPage ignores its connection parameter and passes the stored connector field
     * to the delegate.
     */
    private void getPageMethodWrapper(Type returnType, Type connectionType, GeneratedClass wrapper, GeneratedField delegate, GeneratedField connector) {

        GeneratedMethod getPage = wrapper.method(1, ref(List.class).narrow(returnType), GET_PAGE);
        getPage.annotate(Override.class);
        getPage.param(connectionType, "connection");

        GeneratedTry generatedTry = getPage.body()._try();

        generatedTry.body()._return(delegate.invoke(GET_PAGE).arg(connector));

        GeneratedCatchBlock catchBlock = generatedTry._catch(ref(Exception.class));
        catchBlock.body().add(ExpressionFactory.inlineComment(TODO_HANDLE_EXCEPTION));
        // Any exception from the delegate is rethrown as a RuntimeException carrying the original
        // as its cause.
        catchBlock.body()._throw(ExpressionFactory._new(ref(RuntimeException.class)).arg(catchBlock.param("e")));
    }

    /**
     * The return type is referenced by the literal name "java.util.Optional<Integer>". The body
     * wraps the delegate's total in Optional.of, again passing the stored connector rather than
     * the connection parameter.
     */
    private void getTotalResultsMethodWrapper(GeneratedClass wrapper, GeneratedField delegate, GeneratedField connector, Type connectionType) {
        String javaOptional = java.util.Optional.class.getName();
        GeneratedMethod getTotalResultsMethod = wrapper.method(1, ref(javaOptional + "<Integer>"), GET_TOTAL_RESULTS);
        getTotalResultsMethod.annotate(Override.class);
        getTotalResultsMethod.param(connectionType, "connection");
        GeneratedTry generatedTry = getTotalResultsMethod.body()._try();
        GeneratedBlock body = generatedTry.body();
        body._return(ref(javaOptional).boxify().staticInvoke("of").arg(delegate.invoke(GET_TOTAL_RESULTS).arg(connector)));

        GeneratedCatchBlock catchBlock = generatedTry._catch(ref(Exception.class));
        catchBlock.body().add(ExpressionFactory.inlineComment(TODO_HANDLE_EXCEPTION));
        catchBlock.body()._throw(ExpressionFactory._new(ref(RuntimeException.class)).arg(catchBlock.param("e")));

    }

    /**
     * close declares MuleException, but the catch turns every exception, that one included, into a
     * RuntimeException. The delegate's close is called with no arguments, and the connection
     * parameter is unused.
     */
    private void closeMethodWrapper(GeneratedClass paginationWrapper, GeneratedField delegateField, Type connectionType) {
        GeneratedMethod closeMethod = paginationWrapper.method(1, void.class, CLOSE);
        closeMethod._throws(MuleException.class);
        closeMethod.annotate(Override.class);
        closeMethod.param(connectionType, "connection");
        GeneratedTry generatedTry = closeMethod.body()._try();
        GeneratedBlock body = generatedTry.body();
        body.add(delegateField.invoke(CLOSE));

        GeneratedCatchBlock catchBlock = generatedTry._catch(ref(Exception.class));
        catchBlock.body().add(ExpressionFactory.inlineComment(TODO_HANDLE_EXCEPTION));
        catchBlock.body()._throw(ExpressionFactory._new(ref(RuntimeException.class)).arg(catchBlock.param("e")));

    }

}
