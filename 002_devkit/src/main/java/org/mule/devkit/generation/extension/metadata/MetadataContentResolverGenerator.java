/*
 * Adds a getContentMetadata method to the metadata resolver classes that earlier generation
 * registered under Product.METADATA_RESOLVER. generate reads that map of resolver classes by name
 * and handles each category component that has a retriever method. It also handles each processor
 * with static-key input metadata, using its static-key resolver name. Each added method returns a
 * call to the category's retriever method with the key, and generate then registers the map again.
 */
package org.mule.devkit.generation.extension.metadata;

import java.util.Arrays;
import java.util.HashSet;
import java.util.List;
import java.util.Map;
import java.util.Set;

import org.mule.devkit.generation.api.Product;
import org.mule.devkit.model.Method;
import org.mule.devkit.model.code.ExpressionFactory;
import org.mule.devkit.model.code.GeneratedClass;
import org.mule.devkit.model.code.GeneratedMethod;
import org.mule.devkit.model.code.GeneratedVariable;
import org.mule.devkit.model.module.Module;
import org.mule.devkit.model.module.components.metadatacategory.MetaDataCategoryComponent;
import org.mule.runtime.api.metadata.MetadataContext;
import org.mule.runtime.api.metadata.MetadataKey;
import org.mule.runtime.api.metadata.resolving.MetadataContentResolver;

/**
 * Generate the classes that resolve the metadata content.
 */
public class MetadataContentResolverGenerator extends AbstractMetadataGenerator {

    @Override
    public boolean shouldGenerate(Module module) {
        // The two conditions match the two loops in generate, so generation runs only when at
        // least one of them would add a method.
        return module.getProcessorMethods().stream().anyMatch(p -> p.hasStaticKeyInputMetaData())
                || module.manager().metaDataCategoryComponents().stream().anyMatch(c -> c.getMetaDataRetrieverMethod() != null);
    }

    @Override
    public List<Product> consumes() {
        return Arrays.asList(Product.EXTENSION_ADAPTER, Product.EXTENSION_METADATA_CLASS_GENERATOR);
    }

    @Override
    public List<Product> produces() {
        return Arrays.asList(Product.EXTENSION_METADATA_CONTENT_GENERATOR);
    }

    private GeneratedMethod generateContentMethod(MetaDataCategoryComponent categoryComponent, GeneratedClass generatedClass, ResolverInvoke resolverInvoke) {
        Method contentRetriever = categoryComponent.getMetaDataRetrieverMethod();

        // The interface is declared on the class here so that the added getContentMetadata method
        // implements MetadataContentResolver.
        generatedClass._implements(MetadataContentResolver.class);
        GeneratedMethod generatedMethod = generateMetadataTypeRetrieverMethod(generatedClass, "getContentMetadata");
        GeneratedVariable metadataContext = generatedMethod.param(ref(MetadataContext.class), "metadataContext");
        GeneratedVariable metadataKey = generatedMethod.param(ref(MetadataKey.class), "metadataKey");

        // The migration note is written as an inline comment before the return statement that
        // resolverInvoke adds to the body.
        generatedMethod.body().add(ExpressionFactory.inlineComment(MIGRATE_METADATA_TYPE_MESSAGE));
        resolverInvoke.generateInvoke(generatedMethod, metadataContext, metadataKey, contentRetriever.getName());
        addJavaDoc(contentRetriever, generatedMethod);
        return generatedMethod;
    }

    @Override
    public void generate(Module module) {
        Map<String, GeneratedClass> resolvers = ctx().getProduct(Product.METADATA_RESOLVER);
        Set<String> generatedResolvers = new HashSet<>();

        module.manager().metaDataCategoryComponents()
                .stream().filter(c -> c.getMetaDataRetrieverMethod() != null)
                .forEach(c -> {
            GeneratedClass resolverClass = resolvers.get(c.getName());
            generateContentMethod(c, resolverClass, new DynamicResolverInvoke());
            // The same object is put back under the same key, so the map keeps its content; the
            // change is to the class itself.
            resolvers.put(c.getName(), resolverClass);
        });

        module.getProcessorMethods().stream().filter(p -> p.getMetaDataCategoryComponent().isPresent())
                .filter(p -> p.hasStaticKeyInputMetaData() && !generatedResolvers.contains(getInputStaticKeyResolverName(p.getMetaDataCategoryComponent().get(), p)))
                .forEach(p -> {
                    MetaDataCategoryComponent categoryComponent = p.getMetaDataCategoryComponent().get();
                    String resolverName = getInputStaticKeyResolverName(categoryComponent, p);
                    GeneratedClass resolverClass = resolvers.get(resolverName);
                    generateContentMethod(categoryComponent, resolverClass, new StaticKeyResolverInvoke());
                    resolvers.put(resolverName, resolverClass);
                    generatedResolvers.add(resolverName);
                });

        // Registering the map again makes the updated resolver classes available under this
        // product for later use.
        ctx().registerProduct(Product.METADATA_RESOLVER, resolvers);
    }
}
