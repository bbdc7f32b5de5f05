/*
 * Creates the top-level extension class for a module and registers it as the extension product
 * that later generators read. The class goes in the module package plus .extension, is named after
 * the module with Connector replaced by Extension, and is annotated with the module's friendly
 * name. When needed, it also points @OnException at an enricher class taken from the context.
 * Finally it applies the listed replacement files to the connector's own source.
 */
package org.mule.devkit.generation.extension;

import java.util.Arrays;
import java.util.Collections;
import java.util.List;

import org.mule.devkit.generation.api.GenerationException;
import org.mule.devkit.generation.api.Product;
import org.mule.devkit.generation.utils.SimpleReplacementStrategy;
import org.mule.devkit.model.code.GeneratedClass;
import org.mule.devkit.model.module.Module;
import org.mule.runtime.extension.api.annotation.Extension;
import org.mule.runtime.extension.api.annotation.OnException;

public class ExtensionGenerator extends AbstractExtensionMigrationGenerator {

    @Override
    public List<Product> consumes() {
        return Collections.singletonList(Product.EXTENSION_EXCEPTION_HANDLER_ADAPTER);
    }

    @Override
    public List<Product> produces() {
        return Collections.singletonList(Product.EXTENSION_ADAPTER);
    }

    @Override
    public boolean shouldGenerate(Module module) {
        return true;
    }

    @Override
    public void generate(Module module) throws GenerationException {
        GeneratedClass extensionClass =
                ctx().getCodeModel()
                        ._package(module.getPackageName() + ".extension")
                        ._class(1, module.getName().replace("Connector", "Extension"));
        extensionClass.annotate(Extension.class).param("name", module.getFriendlyName());
        addExceptionEnricher(module, extensionClass);

        ExtensionGeneratorUtils.addJavaDoc(module, extensionClass);
        ctx().registerProduct(Product.EXTENSION_ADAPTER, extensionClass);

        SimpleReplacementStrategy replacementStrategy =
                new SimpleReplacementStrategy(
                        ctx(),
                        Arrays.asList(
                                "connector-replacements.json",
                                "oauth-replacements.json",
                                "metadata-replacements.json",
                                "licensing-replacements.json"));
        replacementStrategy.updatedOldSource(module.asType());
    }

    private void addExceptionEnricher(Module module, GeneratedClass extensionClass) {
        // The enricher product is fetched only here, so a module with no exception handler and an
        // empty reconnect list never needs it.
        if (module.getExceptionHandler().isPresent() || !module.reconnectOn().isEmpty()) {
            GeneratedClass enricher =
                    ctx().getProduct(Product.EXTENSION_EXCEPTION_HANDLER_ADAPTER, module);
            extensionClass.annotate(OnException.class).param("value", enricher);
        }
    }
}
