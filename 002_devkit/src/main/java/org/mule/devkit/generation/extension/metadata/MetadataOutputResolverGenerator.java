/*
 * Makes resolver classes that MetadataResolverGenerator already created also implement
 * MetadataOutputResolver, by giving each a getOutputMetadata method. It takes the class map from
 * METADATA_RESOLVER. First it handles every category component with a dynamic-key invocation, then
 * every processor method with a category and a static output key with a static-key invocation. A
 * set of handled names stops any class from getting the method twice in one run, and the same map
 * is then registered again.
 */
package org.mule.devkit.generation.extension.metadata;

import java.util.Arrays;
import java.util.HashSet;
import java.util.List;
import java.util.Map;
import java.util.Set;

import org.mule.devkit.generation.api.GenerationException;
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
import org.mule.runtime.api.metadata.resolving.MetadataOutputResolver;

public class MetadataOutputResolverGenerator extends AbstractMetadataGenerator {


    @Override
    public List<Product> consumes() {
        return Arrays.asList(
                Product.EXTENSION_ADAPTER,
                Product.EXTENSION_METADATA_CLASS_GENERATOR
        );
    }

    @Override
    public List<Product> produces() {
        return Arrays.asList(Product.EXTENSION_METADATA_OUTPUT_GENERATOR);
    }

    @Override
    public boolean shouldGenerate(Module module) {
        return module.getProcessorMethods().stream().anyMatch(p -> p.hasStaticKeyOutputMetaData()) ||
                module.manager().metaDataCategoryComponents().stream().anyMatch(c -> c.getMetaDataOutputRetrieverMethod() != null);
    }

    @Override
    public void generate(Module module) throws GenerationException {
        Map<String, GeneratedClass> resolvers = ctx().getProduct(Product.METADATA_RESOLVER);
        Set<String> resolversProcessedInThisStage = new HashSet<>();

        // The filter runs per element before forEach, so a later category with a name already
        // handled is skipped.
        module.manager().metaDataCategoryComponents().stream()
                .filter(c -> !resolversProcessedInThisStage.contains(c.getName()))
                .forEach(c -> generateOutputResolver(resolvers, resolversProcessedInThisStage, c, c.getName(), new DynamicResolverInvoke()));

        // Several operations can share one static output resolver name; only the first of them
        // adds the method.
        module.getProcessorMethods().stream()
                .filter(p -> p.getMetaDataCategoryComponent().isPresent() &&
                        p.hasStaticKeyOutputMetaData())
                .filter(p -> !resolversProcessedInThisStage.contains(getOutputStaticKeyResolverName(p.getMetaDataCategoryComponent().get(), p)))
                .forEach(p -> generateOutputResolver(resolvers, resolversProcessedInThisStage, p.getMetaDataCategoryComponent().get(),
                        getOutputStaticKeyResolverName(p.getMetaDataCategoryComponent().get(), p), new StaticKeyResolverInvoke()));

        ctx().registerProduct(Product.METADATA_RESOLVER, resolvers);
    }

    private void generateOutputResolver(Map<String, GeneratedClass> resolvers, Set<String> resolversProcessedInThisStage,
                                        MetaDataCategoryComponent categoryComponent, String resolverName, ResolverInvoke resolverInvoke) {
        // The class is fetched by name from the shared map and changed in place, so the map entry
        // sees the new interface and method.
        GeneratedClass resolverClass = resolvers.get(resolverName);
        generateOutputResolver(categoryComponent, resolverClass, resolverInvoke);
        resolvers.put(resolverName, resolverClass);
        resolversProcessedInThisStage.add(resolverName);
    }

    private void generateOutputResolver(MetaDataCategoryComponent categoryComponent, GeneratedClass generatedClass, ResolverInvoke resolverInvoke) {
        generatedClass._implements(ref(MetadataOutputResolver.class));

        GeneratedMethod generatedMethod = generateMetadataTypeRetrieverMethod(generatedClass, "getOutputMetadata");
        GeneratedVariable metadataContext = generatedMethod.param(ref(MetadataContext.class), "metadataContext");
        GeneratedVariable metadataKey = generatedMethod.param(ref(MetadataKey.class), "metadataKey");

        // The inline comment goes first in the generated body, ahead of any return statement.
        generatedMethod.body().add(ExpressionFactory.inlineComment(MIGRATE_METADATA_TYPE_MESSAGE));

        // A dedicated output retriever is preferred, and the general retriever is the fallback; if
        // the category has neither, no invocation is added after the comment.
        if (categoryComponent.getMetaDataOutputRetrieverMethod() != null) {
            Method outputRetriever = categoryComponent.getMetaDataOutputRetrieverMethod();
            resolverInvoke.generateInvoke(generatedMethod, metadataContext, metadataKey, outputRetriever.getName());
            addJavaDoc(outputRetriever, generatedMethod);
        } else if (categoryComponent.getMetaDataRetrieverMethod() != null) {
            Method contentRetriever = categoryComponent.getMetaDataRetrieverMethod();
            resolverInvoke.generateInvoke(generatedMethod, metadataContext, metadataKey, contentRetriever.getName());
            addJavaDoc(contentRetriever, generatedMethod);
        }
    }
}
