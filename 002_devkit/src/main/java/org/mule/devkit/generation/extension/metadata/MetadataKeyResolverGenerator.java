/*
 * Adds metadata key resolution to resolver classes from the METADATA_RESOLVER product. Classes are
 * looked up by category name, and each gains TypeKeysResolver plus a getKeys method. That method
 * obtains the category through getCategory, calls its key retriever method and converts the
 * returned DevKit keys with MetadataKeysAdapter. Categories with a key retriever are handled
 * first, then processors using dynamic metadata keys, skipping categories already done; the map is
 * registered again at the end.
 */
package org.mule.devkit.generation.extension.metadata;

import java.util.Arrays;
import java.util.Collections;
import java.util.HashSet;
import java.util.List;
import java.util.Map;
import java.util.Set;

import org.mule.common.metadata.MetaDataKey;
import org.mule.devkit.api.extension.metadata.MetadataKeysAdapter;
import org.mule.devkit.generation.api.GenerationException;
import org.mule.devkit.generation.api.Product;
import org.mule.devkit.generation.extension.ExtensionGeneratorUtils;
import org.mule.devkit.model.Method;
import org.mule.devkit.model.code.ExpressionFactory;
import org.mule.devkit.model.code.GeneratedCatchBlock;
import org.mule.devkit.model.code.GeneratedClass;
import org.mule.devkit.model.code.GeneratedMethod;
import org.mule.devkit.model.code.GeneratedTry;
import org.mule.devkit.model.code.GeneratedVariable;
import org.mule.devkit.model.module.Module;
import org.mule.devkit.model.module.ProcessorMethod;
import org.mule.devkit.model.module.components.metadatacategory.MetaDataCategoryComponent;
import org.mule.runtime.api.connection.ConnectionException;
import org.mule.runtime.api.metadata.MetadataContext;
import org.mule.runtime.api.metadata.MetadataKey;
import org.mule.runtime.api.metadata.MetadataResolvingException;
import org.mule.runtime.api.metadata.resolving.FailureCode;
import org.mule.runtime.api.metadata.resolving.TypeKeysResolver;

public class MetadataKeyResolverGenerator extends AbstractMetadataGenerator {

  @Override
  public List<Product> consumes() {
    return Arrays.asList(Product.EXTENSION_ADAPTER, Product.EXTENSION_METADATA_CLASS_GENERATOR);
  }

  @Override
  public List<Product> produces() {
    return Collections.singletonList(Product.EXTENSION_METADATA_KEY_GENERATOR);
  }

  @Override
  public boolean shouldGenerate(Module module) {
    // Generation happens if any processor lacks a static input key or any category declares a key
    // retriever method.
    return module.getProcessorMethods().stream().anyMatch(p -> !p.hasStaticKeyInputMetaData()) ||
        module.manager().metaDataCategoryComponents().stream().anyMatch(c -> c.getMetaDataKeyRetrieverMethod() != null);
  }

  @Override
  public void generate(Module module) throws GenerationException {
    final Map<String, GeneratedClass> resolvers = ctx().getProduct(Product.METADATA_RESOLVER);

    // Prevents a second getKeys method on one class: a category handled in the first pass, or
    // already reached through an earlier processor, is skipped in the second pass.
    final Set<String> resolversProcessedInThisStage = new HashSet<>();

    module.manager().metaDataCategoryComponents().stream()
        .filter(c -> c.getMetaDataKeyRetrieverMethod() != null)
        .forEach(c -> {
          final String resolverName = c.getName();
          final GeneratedClass resolverClass = resolvers.get(resolverName);
          generateKeyResolver(c, resolverClass);
          resolvers.put(resolverName, resolverClass);
          resolversProcessedInThisStage.add(resolverName);
        });

    // Only processors with a category and a dynamic key parameter reach generateKeyResolver. The
    // set is checked per element, so additions made in forEach affect later processors of the same
    // category.
    module.getProcessorMethods().stream().filter(p -> p.getMetaDataCategoryComponent().isPresent())
        .filter(p -> shouldAddDynamicKeyResolver(p) &&
            !resolversProcessedInThisStage.contains(p.getMetaDataCategoryComponent().get().getName()))
        .forEach(p -> {
          final MetaDataCategoryComponent categoryComponent = p.getMetaDataCategoryComponent().get();
          final String resolverName = categoryComponent.getName();
          final GeneratedClass resolverClass = resolvers.get(resolverName);
          generateKeyResolver(categoryComponent, resolverClass);
          resolvers.put(resolverName, resolverClass);
          resolversProcessedInThisStage.add(resolverName);
        });

    ctx().registerProduct(Product.METADATA_RESOLVER, resolvers);
  }

  private void generateKeyResolver(MetaDataCategoryComponent categoryComponent, GeneratedClass generatedClass) {

    final Method keyRetriever = categoryComponent.getMetaDataKeyRetrieverMethod();

    // The generated getKeys takes only the MetadataContext; the keys come from the category
    // instance, not from the context directly.
    generatedClass._implements(ref(TypeKeysResolver.class));

    GeneratedMethod method = generatedClass.method(1, ref(Set.class).narrow(MetadataKey.class), "getKeys")
        ._throws(ref(MetadataResolvingException.class))
        ._throws(ref(ConnectionException.class));

    GeneratedVariable metadataContext = method.param(ref(MetadataContext.class), "metadataContext");

    method.annotate(Override.class);
    ExtensionGeneratorUtils.addJavaDoc(keyRetriever, method);
    final GeneratedTry _try = method.body()._try();
    // Generated code: keys = getCategory(metadataContext).<retriever>(), using the getCategory
    // method on the same resolver class, named by GET_CATEGORY_METHOD.
    final GeneratedVariable keys = _try.body().decl(ref(List.class).narrow(MetaDataKey.class), "keys",
                                                    ExpressionFactory.invoke(GET_CATEGORY_METHOD).arg(metadataContext)
                                                        .invoke(keyRetriever.getName()));
    _try.body()._return(ExpressionFactory._new(ref(MetadataKeysAdapter.class)).invoke("asKeySet").arg(keys));

    // The ConnectionException catch precedes the general one, so connection failures are rethrown
    // unchanged instead of being wrapped. Every other Exception becomes a
    // MetadataResolvingException with FailureCode.UNKNOWN and the cause attached.
    final GeneratedCatchBlock ceCatch = _try._catch(ref(ConnectionException.class));
    ceCatch.body()._throw(ceCatch.param("ce"));

    final GeneratedCatchBlock defaultCatch = _try._catch(ref(Exception.class));
    final GeneratedVariable exception = defaultCatch.param("e");
    defaultCatch.body()._throw(ExpressionFactory._new(ref(MetadataResolvingException.class))
        .arg("Unexpected problem while calculating Metadata")
        .arg(ref(FailureCode.class).staticRef("UNKNOWN"))
        .arg(exception));
  }

  private boolean shouldAddDynamicKeyResolver(ProcessorMethod processorMethod) {
    // True when the processor has an input or an output key parameter and no static key metadata.
    // Example: an input key parameter together with static key metadata gives true, then false
    // after the &=, so no dynamic resolver is added.
    boolean result = (processorMethod.getInputMetaDataKeyParameter() != null);
    result |= (processorMethod.getOutputMetaDataKeyParameter() != null);
    result &= !processorMethod.hasStaticKeyMetaData();
    return result;
  }
}
