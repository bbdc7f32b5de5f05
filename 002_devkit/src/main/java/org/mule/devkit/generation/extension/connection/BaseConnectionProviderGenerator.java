/*
 * Generates abstract connection provider classes for the superclasses of connection management
 * components that inherit configurables, so concrete providers can extend them. It runs only when
 * the module has a config strategy and at least one such component. generateBaseProvider walks up
 * the superclass chain and turns each level's configurable fields into parameters. The topmost
 * level implements ConnectionProvider, narrowed to the strategy base type. Each class is
 * registered by its type, and that registration also serves as the cache that stops a shared
 * superclass from being generated twice.
 */
package org.mule.devkit.generation.extension.connection;

import java.util.Collections;
import java.util.List;

import org.mule.api.annotations.Configurable;
import org.mule.devkit.generation.api.GenerationException;
import org.mule.devkit.generation.api.Product;
import org.mule.devkit.generation.extension.AbstractExtensionMigrationGenerator;
import org.mule.devkit.generation.extension.ExtensionGeneratorUtils;
import org.mule.devkit.generation.utils.SimpleReplacementStrategy;
import org.mule.devkit.model.Type;
import org.mule.devkit.model.code.GeneratedClass;
import org.mule.devkit.model.module.Module;
import org.mule.devkit.model.module.components.connection.ConnectionManagementComponent;
import org.mule.runtime.api.connection.ConnectionProvider;

/**
 * A connection provider that will contain just the configurables of the parents structure, to add support for connection
 * inheritance
 */
public class BaseConnectionProviderGenerator extends AbstractExtensionMigrationGenerator {

  public List<Product> consumes() {
    return Collections.singletonList(Product.EXTENSION_ADAPTER);
  }

  public List<Product> produces() {
    return Collections.singletonList(Product.EXTENSION_ABSTRACT_CONNECTION_PROVIDER);
  }

  @Override
  public boolean shouldGenerate(Module module) {
    return module.getConfigStrategy().isPresent() && !module.manager().connectionManagementComponents().isEmpty()
        && baseConfigIsRequired(module.manager().connectionManagementComponents());
  }

  /**
   * True as soon as any component inherits configurables; an empty list gives false.
   */
  private boolean baseConfigIsRequired(List<ConnectionManagementComponent> components) {
    return components.stream().anyMatch(this::hasInheritedConfigurables);
  }

  @Override
  public void generate(Module module) throws GenerationException {
    // The adapter class is read only to derive the package; the providers go in its "connection"
    // subpackage.
    GeneratedClass extension = ctx().getProduct(Product.EXTENSION_ADAPTER);

    module.manager().connectionManagementComponents().stream().filter(this::hasInheritedConfigurables)
        .forEach(c -> generateBaseProvider(module, extension.getPackage().name() + ".connection", c.asType().getSuperClass()));
  }

  private GeneratedClass generateBaseProvider(Module module, String packageName, Type container) {
    // Memoization check: if components A and B both extend C, the second call returns C's already
    // registered class instead of creating a duplicate.
    if (ctx().getProduct(Product.EXTENSION_ABSTRACT_CONNECTION_PROVIDER, container) != null) {
      return ctx().getProduct(Product.EXTENSION_ABSTRACT_CONNECTION_PROVIDER, container);
    }

    // modifiers: public abstract
    GeneratedClass abstractProviderClass =
        ctx().getCodeModel()._package(packageName)._class(33,
                                                          container.getClassName() + "ConnectionProvider");

    ExtensionGeneratorUtils.addJavaDoc(container, abstractProviderClass);
    // Only fields that carry the Configurable annotation on this level are exposed as parameters.
    fieldsToExtensionParameter(abstractProviderClass, container.getFieldsAnnotatedWith(Configurable.class));

    // Recursion example: a chain Mid extends Base, where only Mid inherits configurables.
    // MidConnectionProvider extends BaseConnectionProvider, and BaseConnectionProvider implements
    // ConnectionProvider of the strategy base type.
    if (hasInheritedConfigurables(container)) {
      abstractProviderClass._extends(generateBaseProvider(module, packageName, container.getSuperClass()));
    } else {
      abstractProviderClass._implements(ref(ConnectionProvider.class).narrow(getStrategyBaseType(module)));
    }

    // Registration happens after the parent is resolved, keyed by this level's type, so concrete
    // providers can fetch it by superclass.
    ctx().registerProduct(Product.EXTENSION_ABSTRACT_CONNECTION_PROVIDER, container, abstractProviderClass);

    // Rewrites this level's original source using the rules in
    // connection-management-replacements.json.
    new SimpleReplacementStrategy(ctx(), Collections.singletonList("connection-management-replacements.json"))
        .updatedOldSource(container.asType());

    return abstractProviderClass;
  }
}
