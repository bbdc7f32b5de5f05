/*
 * Builds abstract configuration factory classes for the superclasses of configuration components
 * and chains them along the superclass hierarchy. shouldGenerate gates the run, and generate
 * starts one recursive build per qualifying component. generateAbstractFactory caches each result
 * in the generation context, keyed by type, so a shared ancestor gets a single class. Both
 * generate and generateAbstractFactory also pass sources to the update helpers with the
 * configuration-replacements.json rules.
 */
package org.mule.devkit.generation.extension.config;

import java.util.Arrays;
import java.util.List;

import org.mule.api.annotations.Configurable;
import org.mule.devkit.generation.api.GenerationException;
import org.mule.devkit.generation.api.Product;
import org.mule.devkit.generation.extension.AbstractComponentMigrationGenerator;
import org.mule.devkit.model.Type;
import org.mule.devkit.model.code.GeneratedClass;
import org.mule.devkit.model.module.Module;
import org.mule.devkit.model.module.components.connection.ConfigurationComponent;

public class BaseConfigurationGenerator extends AbstractComponentMigrationGenerator {

    @Override
    public List<Product> consumes() {
        return Arrays.asList(Product.EXTENSION_ADAPTER);
    }

    @Override
    public List<Product> produces() {
        return Arrays.asList(Product.EXTENSION_ABSTRACT_CONFIG_FACTORY);
    }

    @Override
    public boolean shouldGenerate(Module module) {
        // Every check must hold: a config strategy exists, there are no connection management
        // components, and at least one configuration component passes hasInheritedConfigurables.
        return module.getConfigStrategy().isPresent() &&
                module.manager().connectionManagementComponents().isEmpty() &&
                !module.manager().configurationComponents().isEmpty() &&
                abstractConfigFactoryIsRequired(module.manager().configurationComponents());
    }

    private boolean abstractConfigFactoryIsRequired(List<ConfigurationComponent> configurationComponents) {
        return configurationComponents.stream().anyMatch(this::hasInheritedConfigurables);
    }

    @Override
    public void generate(Module module) throws GenerationException {
        // The factory package is the adapter's package plus ".config". A factory is built for each
        // qualifying component's superclass, not for the component itself, so leaf classes get
        // none here.
        GeneratedClass extension = ctx().getProduct(Product.EXTENSION_ADAPTER);
        // Generate configuration factory bases for non leafs in configurable hierarchy
        module.manager().configurationComponents()
                .stream()
                .filter(this::hasInheritedConfigurables)
                .forEach(configurationComponent -> generateAbstractFactory(module, extension.getPackage().name() + ".config", configurationComponent.asType().getSuperClass()));
        // This runs after the loop above and covers all configuration components, not only the
        // filtered ones.
        updatedOldSources(module.manager().configurationComponents(), Arrays.asList("configuration-replacements.json"));
    }

    private GeneratedClass generateAbstractFactory(Module module, String packageName, Type configurablesContainer) {
        // If two components share a parent, the second lookup returns the class already
        // registered. Registration happens only at the end, after the recursive call for the
        // parent.
        if (ctx().getProduct(Product.EXTENSION_ABSTRACT_CONFIG_FACTORY, configurablesContainer) != null) {
            return ctx().getProduct(Product.EXTENSION_ABSTRACT_CONFIG_FACTORY, configurablesContainer);
        }
        // 33 = public abstract
        GeneratedClass abstractFactoryClass = ctx().getCodeModel()._package(packageName)._class(33, configurablesContainer.getClassName() + "Factory");
        addJavaDoc(configurablesContainer, abstractFactoryClass);
        fieldsToExtensionParameter(abstractFactoryClass, configurablesContainer.getFieldsAnnotatedWith(Configurable.class));
        // Recursion moves up one superclass per level. It stops at the first type where
        // hasInheritedConfigurables is false, and that type's factory becomes the root.
        if (hasInheritedConfigurables(configurablesContainer)) {
            abstractFactoryClass._extends(generateAbstractFactory(module, packageName, configurablesContainer.getSuperClass()));
        }
        // Each factory declares an abstract getConfig that returns the module's strategy base
        // type.
        abstractFactoryClass.method(33, getStrategyBaseType(module), "getConfig");
        ctx().registerProduct(Product.EXTENSION_ABSTRACT_CONFIG_FACTORY, configurablesContainer, abstractFactoryClass);
        updatedOldSource(configurablesContainer.asType(), Arrays.asList("configuration-replacements.json"));
        return abstractFactoryClass;
    }

}
