/*
 * Builds one connection provider class for each connection component that a subclass selects, and
 * lists each class in the extension's connection providers annotation. generate asks
 * getAffectedComponents for the components and builds a class for each one. It appends that class
 * to the lazily obtained annotation array, then passes the same list to replaceSource. Each class
 * gets its hierarchy, its declared configurables as parameters, and connect, disconnect and
 * validate methods. The subclass hooks supply the interface and the method bodies.
 * getParentProvider reads abstract providers registered under
 * EXTENSION_ABSTRACT_CONNECTION_PROVIDER, so those must be registered before generate runs.
 */
package org.mule.devkit.generation.extension.connection;

import java.util.List;

import org.mule.devkit.generation.api.GenerationException;
import org.mule.devkit.generation.api.Product;
import org.mule.devkit.generation.extension.AbstractExtensionMigrationGenerator;
import org.mule.devkit.generation.extension.ExtensionGeneratorUtils;
import org.mule.devkit.model.Field;
import org.mule.devkit.model.code.AnnotationArrayMember;
import org.mule.devkit.model.code.ExpressionFactory;
import org.mule.devkit.model.code.GeneratedClass;
import org.mule.devkit.model.code.GeneratedMethod;
import org.mule.devkit.model.code.GeneratedVariable;
import org.mule.devkit.model.module.Module;
import org.mule.devkit.model.module.components.connection.ConnectionComponent;
import org.mule.devkit.utils.NameUtils;
import org.mule.runtime.api.connection.ConnectionException;
import org.mule.runtime.api.connection.ConnectionValidationResult;
import org.mule.runtime.api.util.LazyValue;
import org.mule.runtime.extension.api.annotation.Alias;

public abstract class AbstractConnectionProviderGenerator extends AbstractExtensionMigrationGenerator {

  /**
   * Lazy handle to the value array of the providers annotation. The annotation is only looked up
   * or created when a first class is appended. One instance can be shared by several generators,
   * so all their classes end up in a single array.
   */
  private final LazyValue<AnnotationArrayMember> annotationValue;

  public AbstractConnectionProviderGenerator(LazyValue<AnnotationArrayMember> annotationValue) {
    this.annotationValue = annotationValue;
  }

  @Override
  public void generate(Module module) throws GenerationException {
    List<? extends ConnectionComponent> components = getAffectedComponents(module);

    // get() is first forced here, so an empty component list never touches the extension's
    // annotations.
    components
        .forEach(component -> annotationValue.get().param(generateConnectionProvider(module, getExtensionClass(), component)));

    // Runs only after every provider class has been built, and receives the same list that was
    // iterated above.
    replaceSource(components);
  }

  protected abstract void replaceSource(List<? extends ConnectionComponent> components) throws GenerationException;

  /**
   * Picks the components that receive a provider; an empty list means generate only calls
   * replaceSource.
   */
  protected abstract List<? extends ConnectionComponent> getAffectedComponents(Module module);

  /**
   * Adds the provider interface to the class and returns the class; addHierarchyDeclaration
   * returns this value unchanged.
   */
  protected abstract GeneratedClass getConnectionProviderImplementingInterface(Module module,
                                                                               GeneratedClass connectionProviderClass,
                                                                               ConnectionComponent connectionComponent);

  /**
   * Fills validate's body; connection is the method's only parameter, typed as the strategy base
   * type.
   */
  protected abstract void generateValidateMethodBody(Module module, ConnectionComponent connectionComponent,
                                                     GeneratedMethod validate, GeneratedVariable connection);

  protected abstract void generateDisconnectMethodBody(Module module, ConnectionComponent connectionComponent,
                                                       GeneratedMethod disconnect, GeneratedVariable connection);

  /**
   * Adds statements to connect after the setter calls and before the final return of
   * connectionClient; leaving it empty is allowed.
   */
  protected abstract void generateConnectExecutionOnClient(ConnectionComponent connectionComponent,
                                                           GeneratedMethod connect, GeneratedVariable connectionClient,
                                                           GeneratedClass connectionProviderClass);

  /**
   * The class name is derived from the component's type, so a component class FooConfig under
   * extension package com.x yields com.x.connection.FooConfigConnectionProvider.
   */
  private GeneratedClass generateConnectionProvider(Module module, GeneratedClass extension, ConnectionComponent connection) {
    // modifiers: public
    GeneratedClass connectionProviderClass =
        ctx().getCodeModel()._package(extension.getPackage().name() + ".connection")
            ._class(1, connection.asType().getClassName() + "ConnectionProvider");
    // The alias is the component's name, not its class name.
    connectionProviderClass.annotate(Alias.class).param("value", connection.getName());

    addHierarchyDeclaration(module, connection, connectionProviderClass);
    // Only the component's declared configurables become parameters here; inherited ones live on
    // the abstract parent providers.
    fieldsToExtensionParameter(connectionProviderClass, getDeclaredConfigurables(connection));

    implementProviderInterfaceMethods(module, extension, connection, connectionProviderClass);

    ExtensionGeneratorUtils.addJavaDoc(connection, connectionProviderClass);

    // Registered under the component itself, so later generators can fetch the provider for a
    // given component.
    ctx().registerProduct(Product.EXTENSION_CONNECTION_PROVIDER, connection, connectionProviderClass);

    return connectionProviderClass;
  }

  protected void generateDisconnectMethod(Module module, ConnectionComponent connectionComponent,
                                          GeneratedClass connectionProviderClass) {
    final GeneratedMethod disconnect = connectionProviderClass.method(1, ctx().getCodeModel().VOID, "disconnect");
    // The parameter is typed as the strategy base type, matching the return type of connect.
    GeneratedVariable connection = disconnect.param(getStrategyBaseType(module), "connection");
    disconnect.annotate(Override.class);

    generateDisconnectMethodBody(module, connectionComponent, disconnect, connection);
  }

  protected void generateConnectMethod(Module module, ConnectionComponent connectionComponent,
                                       GeneratedClass connectionProviderClass, GeneratedClass config) {
    final GeneratedMethod connect = connectionProviderClass.method(1, getStrategyBaseType(module), "connect");
    connect._throws(ConnectionException.class);
    connect.annotate(Override.class);

    // The client is a fresh instance of the component's own class, created with its no-argument
    // constructor.
    GeneratedVariable connectionClient =
        connect.body().decl(ref(connectionComponent.asTypeMirror()), "connectionClient", _new(connectionComponent.asType()));

    // Setters run before the subclass hook, so the hook's statements see a fully configured
    // client.
    configureConnectionParameters(connectionComponent, connect, connectionClient);
    generateConnectExecutionOnClient(connectionComponent, connect, connectionClient, connectionProviderClass);

    connect.body()._return(connectionClient);
  }

  protected void configureConnectionParameters(ConnectionComponent connectionComponent, GeneratedMethod connect,
                                               GeneratedVariable connectionClient) {
    // For each configurable field, emits one setter call on the client whose argument is a call to
    // the provider's getter built from the field name. This copies the provider's parameter values
    // onto the client.
    for (Field configurable : connectionComponent.getConfigurableFields()) {
      connect.body()
          .invoke(connectionClient, ExtensionGeneratorUtils.getSetterName(configurable))
          .arg(ExpressionFactory.invoke(NameUtils.buildGetter(configurable.getName())));
    }
  }

  private GeneratedClass addHierarchyDeclaration(Module module, ConnectionComponent connectionComponent,
                                                 GeneratedClass connectionProviderClass) {
    // A superclass is added only when the component inherits configurables. Otherwise the
    // generated class extends nothing, and the interface comes solely from the subclass hook.
    if (hasInheritedConfigurables(connectionComponent.asType())) {
      connectionProviderClass._extends(getParentProvider(connectionComponent));
    }
    return getConnectionProviderImplementingInterface(module, connectionProviderClass, connectionComponent);
  }

  /**
   * Looks up the abstract provider that was registered for the component's direct superclass type.
   */
  private GeneratedClass getParentProvider(ConnectionComponent connectionManagerComponent) {
    return ctx()
        .getProduct(Product.EXTENSION_ABSTRACT_CONNECTION_PROVIDER,
                    connectionManagerComponent.asType().getSuperClass());
  }

  private void implementProviderInterfaceMethods(Module module, GeneratedClass extension,
                                                 ConnectionComponent connectionComponent,
                                                 GeneratedClass connectionProviderClass) {
    // The methods are added in this order, connect first, which sets their order in the generated
    // class.
    generateConnectMethod(module, connectionComponent, connectionProviderClass, extension);
    generateDisconnectMethod(module, connectionComponent, connectionProviderClass);
    generateValidateMethod(module, connectionComponent, connectionProviderClass);
  }

  private void generateValidateMethod(Module module, ConnectionComponent connectionComponent,
                                      GeneratedClass connectionProviderClass) {
    // validate is public and returns ConnectionValidationResult; its body is left entirely to the
    // subclass.
    final GeneratedMethod validate =
        connectionProviderClass.method(1, ConnectionValidationResult.class, "validate");
    GeneratedVariable connection = validate.param(getStrategyBaseType(module), "connection");

    validate.annotate(Override.class);

    generateValidateMethodBody(module, connectionComponent, validate, connection);
  }
}
