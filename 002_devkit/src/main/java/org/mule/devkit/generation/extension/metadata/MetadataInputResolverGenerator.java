/*
 * Adds input type resolution to metadata resolver classes already registered under the
 * METADATA_RESOLVER product. Each class is looked up by name and made to implement
 * InputTypeResolver<String>. It also gains a getInputMetadata method whose body
 * MetadataMethodResolverGenerator fills with a call to the category's metadata retriever method.
 * The updated map is registered again at the end.
 */
package org.mule.devkit.generation.extension.metadata;

import java.util.Arrays;
import java.util.Collections;
import java.util.HashSet;
import java.util.List;
import java.util.Map;
import java.util.Set;

import org.mule.devkit.generation.api.Product;
import org.mule.devkit.generation.extension.ExtensionGeneratorUtils;
import org.mule.devkit.model.Method;
import org.mule.devkit.model.code.GeneratedClass;
import org.mule.devkit.model.code.GeneratedMethod;
import org.mule.devkit.model.code.GeneratedVariable;
import org.mule.devkit.model.module.Module;
import org.mule.devkit.model.module.components.metadatacategory.MetaDataCategoryComponent;
import org.mule.runtime.api.metadata.MetadataContext;
import org.mule.runtime.api.metadata.resolving.InputTypeResolver;

public class MetadataInputResolverGenerator extends AbstractMetadataGenerator {

  @Override
  public boolean shouldGenerate(Module module) {
    // Generation happens if any processor has a static input key or any category declares a
    // metadata retriever method.
    return module.getProcessorMethods().stream().anyMatch(p -> p.hasStaticKeyInputMetaData()) ||
        module.manager().metaDataCategoryComponents().stream().anyMatch(c -> c.getMetaDataRetrieverMethod() != null);
  }

  @Override
  public List<Product> consumes() {
    return Arrays.asList(Product.EXTENSION_ADAPTER, Product.EXTENSION_METADATA_CLASS_GENERATOR);
  }

  @Override
  public List<Product> produces() {
    return Collections.singletonList(Product.EXTENSION_METADATA_INPUT_GENERATOR);
  }

  private void generateInputMethod(MetaDataCategoryComponent category, GeneratedClass generatedClass) {

    Method contentRetriever = category.getMetaDataRetrieverMethod();

    generatedClass._implements(ref(InputTypeResolver.class).narrow(String.class));
    GeneratedMethod generatedMethod = generateMetadataTypeRetrieverMethod(generatedClass, "getInputMetadata");

    // Both parameters are declared before the body is generated, since generateInvoke receives
    // them as the variables the call uses.
    final GeneratedVariable metadataContext = generatedMethod.param(ref(MetadataContext.class), "metadataContext");
    final GeneratedVariable metadataKey = generatedMethod.param(ref(String.class), "metadataKey");

    final MetadataMethodResolverGenerator methodResolverGenerator = new MetadataMethodResolverGenerator();
    methodResolverGenerator.generateInvoke(ctx(), generatedMethod, metadataContext, metadataKey, contentRetriever.getName());
    ExtensionGeneratorUtils.addJavaDoc(contentRetriever, generatedMethod);
  }

  @Override
  public void generate(Module module) {

    // The map is shared with the other metadata generators; every name looked up below must
    // already have an entry, or generateInputMethod receives a null class.
    final Map<String, GeneratedClass> resolvers = ctx().getProduct(Product.METADATA_RESOLVER);

    // Records static key resolvers that already got an input method, so processors sharing one
    // static key resolver name add getInputMetadata only once.
    Set<String> generatedResolvers = new HashSet<>();

    // Category resolvers are keyed by the plain category name, while the second pass uses
    // WithStaticKey names, so the two passes address different map entries.
    module.manager().metaDataCategoryComponents().stream()
        .filter(c -> c.getMetaDataRetrieverMethod() != null)
        .forEach(c -> {
          final GeneratedClass resolverClass = resolvers.get(c.getName());
          generateInputMethod(c, resolverClass);
          resolvers.put(c.getName(), resolverClass);
        });

    // Example: two processors in category Foo with static key type ACCOUNT both map to
    // FooWithStaticKeyAccount. The first adds the method, and the filter drops the second, because
    // the set is checked per element after earlier forEach steps have run.
    module.getProcessorMethods().stream().filter(p -> p.getMetaDataCategoryComponent().isPresent())
        .filter(p -> p.hasStaticKeyInputMetaData() &&
            !generatedResolvers.contains(getInputStaticKeyResolverName(p.getMetaDataCategoryComponent().get(), p)))
        .forEach(p -> {
          final MetaDataCategoryComponent categoryComponent = p.getMetaDataCategoryComponent().get();
          final String resolverName = getInputStaticKeyResolverName(categoryComponent, p);
          final GeneratedClass resolverClass = resolvers.get(resolverName);
          generateInputMethod(categoryComponent, resolverClass);
          resolvers.put(resolverName, resolverClass);
          generatedResolvers.add(resolverName);
        });

    ctx().registerProduct(Product.METADATA_RESOLVER, resolvers);
  }
}
