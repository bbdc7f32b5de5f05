/*
 * Annotates the extension class with a Configurations list naming every configuration component.
 * It also passes each component's sources, and every field of each component, to the update
 * helpers with configuration-replacements.json. The gating matches the base generator's, minus the
 * inherited-configurables check, and the abstract config factory product is declared as consumed.
 */
package org.mule.devkit.generation.extension.config;

import java.util.Arrays;
import java.util.Collections;
import java.util.List;

import org.mule.devkit.generation.api.GenerationException;
import org.mule.devkit.generation.api.Product;
import org.mule.devkit.generation.extension.AbstractComponentMigrationGenerator;
import org.mule.devkit.model.code.AnnotationArrayMember;
import org.mule.devkit.model.code.GeneratedClass;
import org.mule.devkit.model.module.Module;
import org.mule.devkit.model.module.components.connection.ConfigurationComponent;
import org.mule.runtime.extension.api.annotation.Configurations;

public class ConfigurationMigrationGenerator extends AbstractComponentMigrationGenerator {

    @Override
    public List<Product> consumes() {
        return Arrays.asList(Product.EXTENSION_ADAPTER, Product.EXTENSION_ABSTRACT_CONFIG_FACTORY);
    }

    @Override
    public List<Product> produces() {
        return Collections.singletonList(Product.EXTENSION_CONFIG_FACTORY);
    }

    @Override
    public boolean shouldGenerate(Module module) {
        // Unlike the base generator, this generator runs whether or not any component has
        // inherited configurables.
        return module.getConfigStrategy().isPresent() &&
                module.manager().connectionManagementComponents().isEmpty() &&
                !module.manager().configurationComponents().isEmpty();
    }

    @Override
    public void generate(Module module) throws GenerationException {
        GeneratedClass extension = getExtensionClass();
        // The array member is created once. The loop then adds one class reference per component,
        // in the order the manager returns them.
        AnnotationArrayMember configExtensionParams = extension.annotate(Configurations.class).paramArray("value");
        updatedOldSources(module.manager().configurationComponents(), Arrays.asList("configuration-replacements.json"));
        for (ConfigurationComponent configurationComponent : module.manager().configurationComponents()) {
            // Every field is handed to updateComplexFieldSource, which decides whether that
            // field's source changes.
            configExtensionParams.param(ref(configurationComponent.asTypeMirror()));
            configurationComponent.getFields()
                    .stream()
                    .forEach(f -> updateComplexFieldSource(f, Arrays.asList("configuration-replacements.json")));
        }
    }

}
