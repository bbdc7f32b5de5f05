/*
 * Adds MetadataScope annotations that point the extension class and its operations at resolver
 * classes built earlier in the pipeline. It reads the resolver map registered under
 * METADATA_RESOLVER, which is keyed by category name or by static-key resolver name. When the
 * module manager has a category component, that category's resolver goes on the extension and is
 * registered as EXTENSION_METADATA_FACTORY. After that, each processor method that has a category
 * gets its own annotation, built from up to three entries. The annotation is skipped when those
 * entries only repeat the extension-level resolver.
 */
package org.mule.devkit.generation.extension.metadata;

import java.util.Arrays;
import java.util.Collections;
import java.util.List;
import java.util.Map;

import javax.lang.model.type.TypeMirror;

import org.apache.commons.collections.map.HashedMap;
import org.mule.devkit.generation.api.GenerationException;
import org.mule.devkit.generation.api.Product;
import org.mule.devkit.model.code.GeneratedAnnotationUse;
import org.mule.devkit.model.code.GeneratedClass;
import org.mule.devkit.model.code.GeneratedMethod;
import org.mule.devkit.model.module.Module;
import org.mule.devkit.model.module.ProcessorMethod;
import org.mule.devkit.model.module.components.metadatacategory.MetaDataCategoryComponent;
import org.mule.runtime.extension.api.annotation.metadata.MetadataScope;

public class MetadataOperationGenerator extends AbstractMetadataGenerator {

    @Override
    public List<Product> consumes() {
        return Arrays.asList(
                Product.EXTENSION_OPERATIONS_ADAPTER,
                Product.EXTENSION_METADATA_OUTPUT_GENERATOR,
                Product.EXTENSION_METADATA_CLASS_GENERATOR,
                Product.EXTENSION_METADATA_KEY_GENERATOR,
                Product.EXTENSION_METADATA_CONTENT_GENERATOR
        );
    }

    @Override
    public List<Product> produces() {
        return Collections.singletonList(Product.EXTENSION_OPERATIONS_METADATA_ADAPTER);
    }

    @Override
    public boolean shouldGenerate(Module module) {
        return module.getProcessorMethods().stream().anyMatch(ProcessorMethod::hasMetaDataScope);
    }

    @Override
    public void generate(Module module) throws GenerationException {
        // Keys are category names and static-key resolver names, as filled by
        // MetadataResolverGenerator and then updated by MetadataOutputResolverGenerator.
        Map<String, GeneratedClass> resolvers = ctx().getProduct(Product.METADATA_RESOLVER);

        // This must run before the operation loop, because checkRedundantMetadataAnnotation reads
        // the EXTENSION_METADATA_FACTORY product that this branch registers.
        if (module.manager().metaDataCategoryComponent().isPresent()) {
            GeneratedClass extension = ctx().getProduct(Product.EXTENSION_ADAPTER);
            addMetadataResolversToExtension(extension,
                    module.manager().metaDataCategoryComponent().get(),
                    resolvers);
        }

        module.getProcessorMethods().stream()
                .filter(p -> p.getMetaDataCategoryComponent().isPresent())
                .forEach(p -> {
                    GeneratedMethod operation = ctx().getProduct(Product.EXTENSION_OPERATIONS_METHOD_ADAPTER, p);
                    addMetadataResolversToOperation(p, operation, module,
                            p.getMetaDataCategoryComponent().get(), resolvers);
                });
    }

    private void addMetadataResolversToExtension(GeneratedClass extension, MetaDataCategoryComponent categoryComponent,
                                                 Map<String, GeneratedClass> generatedResolvers) {
        GeneratedAnnotationUse metadataAnnotation = extension.annotate(MetadataScope.class);
        String resolverName = categoryComponent.getName();
        // All three parameters name the same class, the category's resolver, which by now
        // implements each resolver role.
        metadataAnnotation.param(KEYS_RESOLVER, generatedResolvers.get(resolverName));
        metadataAnnotation.param("contentResolver", generatedResolvers.get(resolverName));
        metadataAnnotation.param(OUTPUT_RESOLVER, generatedResolvers.get(resolverName));
        // The resolver is registered against the category component so that the per-operation
        // redundancy check can compare with it later.
        ctx().registerProduct(Product.EXTENSION_METADATA_FACTORY, categoryComponent, generatedResolvers.get(resolverName));
    }

    private void addMetadataResolversToOperation(ProcessorMethod processorMethod, GeneratedMethod operation, Module module,
                                                 MetaDataCategoryComponent categoryComponent, Map<String, GeneratedClass> generatedResolvers) {
        // Keys are annotation parameter names and values are resolver classes. Each add method
        // below puts at most one entry, so the map ends with zero to three entries, and its
        // iteration order decides the order of the annotation parameters.
        Map<String, GeneratedClass> operationResolvers = new HashedMap();

        addKeyResolver(processorMethod, categoryComponent, generatedResolvers, operationResolvers);
        addContentResolver(processorMethod, categoryComponent, generatedResolvers, operationResolvers);
        addOutputResolver(processorMethod, categoryComponent, generatedResolvers, operationResolvers);

        // If all three entries match the extension's resolver, the class-level annotation already
        // covers this operation, so none is added.
        if (checkRedundantMetadataAnnotation(module, operationResolvers)) {
            return;
        }

        // An operation with no key, content or output case gets no MetadataScope annotation at
        // all.
        if (!operationResolvers.isEmpty()) {
            GeneratedAnnotationUse metadataAnnotation = operation.annotate(MetadataScope.class);
            operationResolvers.keySet().stream()
                    .forEach(k -> metadataAnnotation.param(k, operationResolvers.get(k)));
        }
    }

    private void addKeyResolver(ProcessorMethod processorMethod, MetaDataCategoryComponent categoryComponent,
                                Map<String, GeneratedClass> generatedResolvers, Map<String, GeneratedClass> operationResolvers) {
        if (shouldAddDynamicKeyResolver(processorMethod)) {
            operationResolvers.put(KEYS_RESOLVER, generatedResolvers.get(categoryComponent.getName()));
        }
    }

    private void addContentResolver(ProcessorMethod processorMethod, MetaDataCategoryComponent categoryComponent,
                                    Map<String, GeneratedClass> generatedResolvers, Map<String, GeneratedClass> operationResolvers) {

        // A static input key takes priority, and its resolver is looked up under the static-key
        // name instead of the category name.
        if (shouldAddStaticKeyContentResolver(processorMethod)) {

            operationResolvers.put("contentResolver", generatedResolvers.get(getInputStaticKeyResolverName(categoryComponent, processorMethod)));

        } else if (shouldAddContentResolver(processorMethod)) {

            // This branch is reached only when there is no static input key, so the static check
            // inside shouldAddContentResolver is always true here.
            operationResolvers.put("contentResolver", generatedResolvers.get(categoryComponent.getName()));
        }
    }

    private void addOutputResolver(ProcessorMethod processorMethod, MetaDataCategoryComponent categoryComponent,
                                   Map<String, GeneratedClass> generatedResolvers, Map<String, GeneratedClass> operationResolvers) {
        if (shouldAddStaticKeyOutputResolver(processorMethod)) {
            // A static output key takes priority over the category resolver, mirroring the content
            // case.
            operationResolvers.put(OUTPUT_RESOLVER, generatedResolvers.get(getOutputStaticKeyResolverName(categoryComponent, processorMethod)));
        } else if (shouldAddOutputResolver(processorMethod)) {
            operationResolvers.put(OUTPUT_RESOLVER, generatedResolvers.get(categoryComponent.getName()));
        }
    }

    // True when all three resolvers match the extension-level resolver, so the operation needs no own annotation
    private boolean checkRedundantMetadataAnnotation(Module module, Map<String, GeneratedClass> resolvers) {
        // Without a manager-level category there is no extension annotation to repeat, so the
        // operation always keeps its own.
        if (!module.manager().metaDataCategoryComponent().isPresent()) {
            return false;
        }

        GeneratedClass extensionMetadataResolver = ctx().getProduct(Product.EXTENSION_METADATA_FACTORY, module.manager().metaDataCategoryComponent().get());

        // The size check matters because allMatch is true on an empty map. For example, an
        // operation whose only entries are keys and output, both equal to the extension resolver,
        // has size 2 and is still annotated.
        return (resolvers.keySet().stream().allMatch(k -> resolvers.get(k).equals(extensionMetadataResolver)) && resolvers.size() == 3);
    }


    private boolean shouldAddDynamicKeyResolver(ProcessorMethod processorMethod) {
        // A key resolver is needed when either key parameter exists and the method has no static
        // key metadata. For example, an input key with no output key and no static key gives true,
        // and adding any static key turns it false.
        boolean result = processorMethod.getInputMetaDataKeyParameter() != null;
        result |= processorMethod.getOutputMetaDataKeyParameter() != null;
        result &= !processorMethod.hasStaticKeyMetaData();

        return result;
    }

    private boolean shouldAddStaticKeyContentResolver(ProcessorMethod processorMethod) {
        return processorMethod.hasStaticKeyInputMetaData();
    }

    private boolean shouldAddStaticKeyOutputResolver(ProcessorMethod processorMethod) {
        return processorMethod.hasStaticKeyOutputMetaData();
    }

    private boolean shouldAddContentResolver(ProcessorMethod processorMethod) {
        // Content metadata needs both a key parameter and a payload parameter; a key without a
        // payload gives false.
        boolean result = processorMethod.getInputMetaDataKeyParameter() != null;
        result &= processorMethod.getPayloadParameter() != null;
        result &= !processorMethod.hasStaticKeyInputMetaData();
        return result;
    }

    private boolean shouldAddOutputResolver(ProcessorMethod processorMethod) {
        TypeMirror returnType = processorMethod.getReturnType();

        boolean result = processorMethod.getOutputMetaDataKeyParameter() != null;
        result &= !processorMethod.hasStaticKeyOutputMetaData();
        // The return type is compared by its string form, so a method returning void gets no
        // output resolver even when it has an output key parameter.
        result &= !returnType.toString().equals("void");
        return result;
    }
}
