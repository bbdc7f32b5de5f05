/*
 * Creates the resolver classes that the later metadata generators fill in and reference. Each
 * category component gets a class with a getCategory method and a category id method, stored under
 * the category's plain name. Then each processor method with a category and a static input or
 * output key gets an extra class per static-key name, with getCategory and an id method built from
 * the static key's type. The finished map is registered as METADATA_RESOLVER.
 */
package org.mule.devkit.generation.extension.metadata;

import java.util.Arrays;
import java.util.HashMap;
import java.util.List;
import java.util.Map;

import org.mule.devkit.generation.api.GenerationException;
import org.mule.devkit.generation.api.Product;
import org.mule.devkit.model.code.GeneratedClass;
import org.mule.devkit.model.module.Module;
import org.mule.devkit.model.module.ProcessorMethod;
import org.mule.devkit.model.module.components.metadatacategory.MetaDataCategoryComponent;

public class MetadataResolverGenerator extends AbstractMetadataGenerator {


    @Override
    public boolean shouldGenerate(Module module) {
        return module.getProcessorMethods().stream().anyMatch(p -> p.hasStaticKeyInputMetaData())
                || module.manager().metaDataCategoryComponents().stream().anyMatch(c -> c.getMetaDataRetrieverMethod() != null);
    }

    @Override
    public void generate(Module module) throws GenerationException {
        Map<String, GeneratedClass> resolvers = new HashMap<>();
        module.manager().metaDataCategoryComponents().stream().forEach(c -> {
            // The class is named by getCategoryResolverName, but it is stored under c.getName(),
            // and consumers look it up by that name.
            GeneratedClass resolverClass = generateResolverClass(module, ctx(), getCategoryResolverName(c));

            addJavaDoc(c, resolverClass);

            generateGetCategory(module, c, resolverClass);
            generateGetIdForCategory(resolverClass);

            resolvers.put(c.getName(), resolverClass);

            // The category's type and a replacements file name are passed to updatedOldSource once
            // for each category.
            updatedOldSource(c.asType(), Arrays.asList("metadata-replacements.json"));
        });

        // This runs after all category classes are in the map, so the containsKey checks below see
        // them as well as static resolvers from earlier operations.
        module.getProcessorMethods().stream()
                .filter(p -> p.getMetaDataCategoryComponent().isPresent())
                .forEach(p -> {
                    MetaDataCategoryComponent categoryComponent = p.getMetaDataCategoryComponent().get();
                    generateContentResolverForStaticKeyProcessor(module, resolvers, p, categoryComponent);
                });

        ctx().registerProduct(Product.METADATA_RESOLVER, resolvers);
    }

    private void generateContentResolverForStaticKeyProcessor(Module module, Map<String, GeneratedClass> resolvers, ProcessorMethod processorMethod, MetaDataCategoryComponent categoryComponent) {
        // The containsKey check lets operations that share a static input resolver name reuse the
        // first class instead of generating it again.
        if (processorMethod.hasStaticKeyInputMetaData() && !resolvers.containsKey(getInputStaticKeyResolverName(categoryComponent, processorMethod))) {
            String resolverName = getInputStaticKeyResolverName(categoryComponent, processorMethod);
            GeneratedClass resolverClass = generateResolverForInputStaticKey(module, categoryComponent, processorMethod);
            // Static resolvers get an id method based on the key's type instead of
            // generateGetIdForCategory.
            resolverClass = generateAuxiliaryMethodsForStaticKey(module, categoryComponent, resolverClass, getInputMetadataStaticKey(processorMethod).type());
            resolvers.put(resolverName, resolverClass);
        }

        // One method can yield both an input and an output static resolver, because the two checks
        // are independent.
        if (processorMethod.hasStaticKeyOutputMetaData() && !resolvers.containsKey(getOutputStaticKeyResolverName(categoryComponent, processorMethod))) {
            String resolverName = getOutputStaticKeyResolverName(categoryComponent, processorMethod);
            GeneratedClass resolverClass = generateResolverForOutputStaticKey(module, categoryComponent, processorMethod);
            resolverClass = generateAuxiliaryMethodsForStaticKey(module, categoryComponent, resolverClass, getOutputMetadataStaticKey(processorMethod).type());
            resolvers.put(resolverName, resolverClass);
        }
    }

    private GeneratedClass generateAuxiliaryMethodsForStaticKey(Module module, MetaDataCategoryComponent categoryComponent, GeneratedClass resolverClass, String staticKeyType) {
        generateGetCategory(module, categoryComponent, resolverClass);
        generateGetIDForStaticKey(resolverClass, staticKeyType);
        return resolverClass;
    }

    private GeneratedClass generateResolverForInputStaticKey(Module module, MetaDataCategoryComponent categoryComponent, ProcessorMethod processorMethod) {
        return generateResolverClass(module, ctx(), getInputStaticKeyResolverName(categoryComponent, processorMethod));
    }

    private GeneratedClass generateResolverForOutputStaticKey(Module module, MetaDataCategoryComponent categoryComponent, ProcessorMethod processorMethod) {
        return generateResolverClass(module, ctx(), getOutputStaticKeyResolverName(categoryComponent, processorMethod));
    }

    @Override
    public List<Product> consumes() {
        return Arrays.asList(
                Product.EXTENSION_ADAPTER
        );
    }

    @Override
    public List<Product> produces() {
        return Arrays.asList(Product.EXTENSION_METADATA_CLASS_GENERATOR);
    }
}
