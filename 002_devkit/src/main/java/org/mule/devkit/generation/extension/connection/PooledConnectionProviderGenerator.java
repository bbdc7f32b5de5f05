/*
 * Generates the connection provider class for modules that have a config strategy and connection
 * management components, filling in the hooks of AbstractConnectionProviderGenerator. The provider
 * implements either a pooling or a cached provider interface, depending on the connect method's
 * strategy. The generated connect first turns the connect parameters into provider fields. It then
 * calls the optional start method and the connect method inside one try. Disconnect and validate
 * forward to the component's own methods, with a cast when the component type is not the strategy
 * base type.
 */
package org.mule.devkit.generation.extension.connection;

import java.util.Arrays;
import java.util.Collections;
import java.util.List;

import org.mule.api.annotations.ConnectStrategy;
import org.mule.devkit.generation.api.GenerationException;
import org.mule.devkit.generation.api.Product;
import org.mule.devkit.generation.extension.ExtensionGeneratorUtils;
import org.mule.devkit.generation.utils.SimpleReplacementStrategy;
import org.mule.devkit.model.Method;
import org.mule.devkit.model.Parameter;
import org.mule.devkit.model.code.AnnotationArrayMember;
import org.mule.devkit.model.code.ExpressionFactory;
import org.mule.devkit.model.code.GeneratedCatchBlock;
import org.mule.devkit.model.code.GeneratedClass;
import org.mule.devkit.model.code.GeneratedConditional;
import org.mule.devkit.model.code.GeneratedField;
import org.mule.devkit.model.code.GeneratedInvocation;
import org.mule.devkit.model.code.GeneratedMethod;
import org.mule.devkit.model.code.GeneratedTry;
import org.mule.devkit.model.code.GeneratedVariable;
import org.mule.devkit.model.module.Module;
import org.mule.devkit.model.module.components.connection.ConnectionComponent;
import org.mule.devkit.model.module.components.connection.ConnectionManagementComponent;
import org.mule.devkit.utils.NameUtils;
import org.mule.runtime.api.connection.CachedConnectionProvider;
import org.mule.runtime.api.connection.ConnectionException;
import org.mule.runtime.api.connection.ConnectionValidationResult;
import org.mule.runtime.api.connection.PoolingConnectionProvider;
import org.mule.runtime.api.util.LazyValue;

public class PooledConnectionProviderGenerator extends AbstractConnectionProviderGenerator {

  /**
   * Message of every failure result that a generated validate body returns; when validation just
   * returns false it is also the message of the new Exception attached to that result.
   */
  public static final String CONNECTION_IS_NO_LONGER_VALID = "Connection is no longer valid";

  public PooledConnectionProviderGenerator(LazyValue<AnnotationArrayMember> annotationValue) {
    super(annotationValue);
  }

  /**
   * Products this generator reads; produces() names the connection provider it contributes.
   */
  @Override
  public List<Product> consumes() {
    return Arrays.asList(Product.EXTENSION_ADAPTER, Product.EXTENSION_ABSTRACT_CONNECTION_PROVIDER);
  }

  @Override
  public List<Product> produces() {
    return Collections.singletonList(Product.EXTENSION_CONNECTION_PROVIDER);
  }

  @Override
  public boolean shouldGenerate(Module module) {
    // Generation happens only when a config strategy exists and at least one connection management
    // component is present; an empty component list skips it.
    return module.getConfigStrategy().isPresent() && !module.manager().connectionManagementComponents().isEmpty();
  }

  @Override
  protected List<? extends ConnectionComponent> getAffectedComponents(Module module) {
    return module.manager().connectionManagementComponents();
  }

  @Override
  protected void replaceSource(List<? extends ConnectionComponent> components) throws GenerationException {
    // Rewrites the components' existing sources with the rules in
    // connection-management-replacements.json, applied through SimpleReplacementStrategy with the
    // generation context.
    new SimpleReplacementStrategy(ctx(), Collections.singletonList("connection-management-replacements.json"))
        .updatedOldSources(components);
  }

  @Override
  protected GeneratedClass getConnectionProviderImplementingInterface(Module module, GeneratedClass providerClass,
                                                                      ConnectionComponent connectionComponent) {

    // MULTIPLE_INSTANCES selects the pooling provider and any other strategy falls to the cached
    // provider; both are narrowed to the module's strategy base type, so the generated provider is
    // typed on that class.
    if (((ConnectionManagementComponent) connectionComponent).getConnectMethod().getStrategy()
        .equals(ConnectStrategy.MULTIPLE_INSTANCES)) {
      return providerClass._implements(ref(PoolingConnectionProvider.class).narrow(getStrategyBaseType(module)));
    } else {
      return providerClass._implements(ref(CachedConnectionProvider.class).narrow(getStrategyBaseType(module)));
    }
  }

  @Override
  protected void generateDisconnectMethodBody(Module module, ConnectionComponent connectionComponent,
                                              GeneratedMethod disconnect, GeneratedVariable connection) {

    String disconnectMethodName = ((ConnectionManagementComponent) connectionComponent).getDisconnectMethod().getName();
    GeneratedInvocation disconnectInvoke;

    // Compares the component's type name with the strategy base type's full name. When they match,
    // the disconnect method is invoked on the connection as is; otherwise the connection is first
    // cast to the component type.
    if (connectionComponent.asTypeMirror().toString().equals(getStrategyBaseType(module).fullName())) {
      disconnectInvoke = connection.invoke(disconnectMethodName);
    } else {
      disconnectInvoke = ExpressionFactory.cast(ref(connectionComponent.asType()), connection).invoke(disconnectMethodName);
    }
    disconnect.body().add(disconnectInvoke);
  }

  @Override
  protected void generateValidateMethodBody(Module module, ConnectionComponent connectionComponent,
                                            GeneratedMethod validate, GeneratedVariable connection) {

    String validateMethodName = ((ConnectionManagementComponent) connectionComponent).getValidateConnectionMethod().getName();
    GeneratedInvocation validateInvoke;

    // Same type test as in the disconnect body, deciding whether the validate call needs a cast.
    if (connectionComponent.asTypeMirror().toString().equals(getStrategyBaseType(module).fullName())) {
      validateInvoke = connection.invoke(validateMethodName);
    } else {
      validateInvoke = ExpressionFactory.cast(ref(connectionComponent.asType()), connection).invoke(validateMethodName);
    }

    // The generated body wraps the validate call: true returns success, and false returns failure
    // with a fresh Exception. An Exception thrown by the call is caught and returned as a failure
    // carrying it, so it becomes a result instead of propagating.
    GeneratedTry tryBlock = validate.body()._try();
    GeneratedConditional ifConnected = tryBlock.body()._if(validateInvoke);
    ifConnected._then().block()._return(ref(ConnectionValidationResult.class).staticInvoke("success"));
    ifConnected._else().block()
        ._return(ref(ConnectionValidationResult.class)
            .staticInvoke("failure")
            .arg(CONNECTION_IS_NO_LONGER_VALID)
            .arg(ExpressionFactory._new(ref(Exception.class)).arg(CONNECTION_IS_NO_LONGER_VALID)));
    GeneratedCatchBlock catchBlock = tryBlock._catch(ref(Exception.class));
    GeneratedVariable catchedException = catchBlock.param("e");
    catchBlock.body()
        ._return(ref(ConnectionValidationResult.class)
            .staticInvoke("failure")
            .arg(CONNECTION_IS_NO_LONGER_VALID)
            .arg(catchedException));
  }

  @Override
  protected void generateConnectExecutionOnClient(ConnectionComponent connectionComponent, GeneratedMethod connect,
                                                  GeneratedVariable connectionClient,
                                                  GeneratedClass connectionProviderClass) {

    // Runs before the connect call is built so the provider class gains one field per connect
    // parameter; the arguments below are getter calls built from those same parameter names.
    generateConnectionParameters((ConnectionManagementComponent) connectionComponent, connectionProviderClass);
    GeneratedTry connectionExceptionTry = connect.body()._try();

    // When the component has a start method it is called inside the try before connect, so a
    // failure in either reaches the same catch.
    if (connectionComponent.startable().isPresent()) {
      connectionExceptionTry.body().add(
                                        connectionClient
                                            .invoke(connectionComponent.startable().get().getName()));
    }
    GeneratedInvocation connectInvoke =
        connectionClient.invoke(((ConnectionManagementComponent) connectionComponent).getConnectMethod().getName());
    // Arguments follow the connect method's parameter order, one getter invocation per parameter
    // built by NameUtils.buildGetter from its name; a connect method without parameters is called
    // with none.
    for (Parameter connectionParam : ((ConnectionManagementComponent) connectionComponent).getConnectMethod().getParameters()) {
      connectInvoke.arg(ExpressionFactory.invoke(NameUtils.buildGetter(connectionParam.getName())));
    }
    connectionExceptionTry.body().add(connectInvoke);

    // Any Exception from start or connect first triggers the optional stop method. It is then
    // rethrown as a ConnectionException carrying only the original message; the catch parameter is
    // named oldConnectionException in the generated code.
    GeneratedCatchBlock catchBlock = connectionExceptionTry._catch(ref(Exception.class));
    if (connectionComponent.stoppable().isPresent()) {
      catchBlock.body()
          .add(connectionClient.invoke(connectionComponent.stoppable().get()
              .getName()));
    }
    catchBlock.body()._throw(ExpressionFactory._new(ref(ConnectionException.class))
        .arg(catchBlock.param("oldConnectionException").invoke("getMessage")));
  }

  private void generateConnectionParameters(ConnectionManagementComponent connectionManagerComponent,
                                            GeneratedClass connectionProviderClass) {
    // Each connect parameter becomes a provider field via methodParamToExtensionParameter and gets
    // the connect method's javadoc for that parameter name.
    for (Parameter connectionParam : connectionManagerComponent.getConnectMethod().getParameters()) {
      GeneratedField extensionParameter = methodParamToExtensionParameter(connectionProviderClass, connectionParam);
      ExtensionGeneratorUtils.addJavaDocForParameter(connectionManagerComponent.getConnectMethod(), extensionParameter,
                                                     connectionParam.getName());
    }
  }

}
