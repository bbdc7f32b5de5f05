/*
 * Covers the module's configuration components, and only when a config strategy exists. Each
 * component gets a provider implementing CachedConnectionProvider, narrowed to the strategy base
 * type. Its connect only instantiates the component, copies the configurables and returns it. Its
 * disconnect contains just an inline comment, and its validate always returns
 * ConnectionValidationResult.success(). Once all providers are built, the components' original
 * sources are rewritten with rules from configuration-replacements.json.
 */
package org.mule.devkit.generation.extension.connection;

import java.util.Arrays;
import java.util.Collections;
import java.util.List;

import org.mule.devkit.generation.api.GenerationException;
import org.mule.devkit.generation.api.Product;
import org.mule.devkit.generation.utils.SimpleReplacementStrategy;
import org.mule.devkit.model.code.AnnotationArrayMember;
import org.mule.devkit.model.code.ExpressionFactory;
import org.mule.devkit.model.code.GeneratedClass;
import org.mule.devkit.model.code.GeneratedMethod;
import org.mule.devkit.model.code.GeneratedVariable;
import org.mule.devkit.model.module.Module;
import org.mule.devkit.model.module.components.connection.ConnectionComponent;
import org.mule.runtime.api.connection.CachedConnectionProvider;
import org.mule.runtime.api.connection.ConnectionValidationResult;
import org.mule.runtime.api.util.LazyValue;

/**
 * Generates cached connection providers for configuration components, which have no connect/disconnect lifecycle and
 * no validation
 */
public class NoneConnectionProviderGenerator extends AbstractConnectionProviderGenerator {

  public NoneConnectionProviderGenerator(LazyValue<AnnotationArrayMember> annotationValue) {
    super(annotationValue);
  }

  public List<Product> consumes() {
    // Also consumes the abstract providers, because the parent lookup in the base class may read
    // them for components with inherited configurables.
    return Arrays.asList(Product.EXTENSION_ADAPTER, Product.EXTENSION_ABSTRACT_CONNECTION_PROVIDER);
  }

  public List<Product> produces() {
    return Collections.singletonList(Product.EXTENSION_CONNECTION_PROVIDER);
  }

  @Override
  public boolean shouldGenerate(Module module) {
    // An empty list of configuration components skips generation, so the annotation is never
    // forced by this generator.
    return module.getConfigStrategy().isPresent() && !module.manager().configurationComponents().isEmpty();
  }

  @Override
  protected void replaceSource(List<? extends ConnectionComponent> components) throws GenerationException {
    // Applied to all affected components at once, after every provider has been generated.
    new SimpleReplacementStrategy(ctx(), Collections.singletonList("configuration-replacements.json"))
        .updatedOldSources(components);
  }

  @Override
  protected List<? extends ConnectionComponent> getAffectedComponents(Module module) {
    return module.manager().configurationComponents();
  }

  @Override
  protected GeneratedClass getConnectionProviderImplementingInterface(Module module,
                                                                      GeneratedClass connectionProviderClass,
                                                                      ConnectionComponent connectionComponent) {
    // Cached providers make the runtime reuse one connection instead of creating one per use.
    return connectionProviderClass._implements(ref(CachedConnectionProvider.class).narrow(getStrategyBaseType(module)));
  }

  @Override
  protected void generateValidateMethodBody(Module module, ConnectionComponent connectionComponent,
                                            GeneratedMethod validate, GeneratedVariable connection) {
    validate.body().add(ExpressionFactory.inlineComment("This connection does not support validation"));
    // The generated validate ignores its connection parameter and always reports success.
    validate.body()._return(ref(ConnectionValidationResult.class).staticInvoke("success"));
  }

  @Override
  protected void generateDisconnectMethodBody(Module module, ConnectionComponent connectionComponent,
                                              GeneratedMethod disconnect, GeneratedVariable connection) {
    // The body is only a comment, so the generated disconnect does nothing at runtime.
    disconnect.body().add(ExpressionFactory.inlineComment("This connection does not support connect/disconnect lifecycle"));
  }

  /**
   * Left empty, so connect's body is just the instantiation, the setter calls and the return.
   */
  @Override
  protected void generateConnectExecutionOnClient(ConnectionComponent connectionComponent,
                                                  GeneratedMethod connect,
                                                  GeneratedVariable connectionClient,
                                                  GeneratedClass connectionProviderClass) {

  }
}
