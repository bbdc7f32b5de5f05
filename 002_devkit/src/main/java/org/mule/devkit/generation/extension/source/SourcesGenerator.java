/*
 * Adds the @Sources annotation to the extension class and fills its value array with one generated
 * source class per source method of the module. Each method is handed to a polling or a triggered
 * generator according to isPolling, and shouldGenerate lets this run only for modules that have
 * sources.
 */
package org.mule.devkit.generation.extension.source;

import java.util.Arrays;
import java.util.Collections;
import java.util.List;

import org.mule.devkit.generation.api.GenerationException;
import org.mule.devkit.generation.api.Product;
import org.mule.devkit.generation.extension.AbstractExtensionMigrationGenerator;
import org.mule.devkit.model.code.AnnotationArrayMember;
import org.mule.devkit.model.code.GeneratedClass;
import org.mule.devkit.model.module.Module;
import org.mule.runtime.extension.api.annotation.Sources;

public class SourcesGenerator extends AbstractExtensionMigrationGenerator {

  public List<Product> consumes() {
    return Arrays.asList(Product.EXTENSION_ADAPTER, Product.EXTENSION_CONFIG_FACTORY,
                         Product.EXTENSION_CONNECTION_PROVIDER);
  }

  public List<Product> produces() {
    return Collections.singletonList(Product.EXTENSION_SOURCES_ADAPTER);
  }

  @Override
  public boolean shouldGenerate(Module module) {
    return module.hasSources();
  }

  @Override
  public void generate(Module module) throws GenerationException {
    GeneratedClass extension = getExtensionClass();

    // Generated classes are added to this array in the order getSourceMethods returns them.
    AnnotationArrayMember sourcesAnnotation = extension.annotate(Sources.class).paramArray("value");

    module.getSourceMethods()
        .stream()
        .map(sourceMethod -> sourceMethod.isPolling() ? new PollingSourceGenerator(ctx(), module, sourceMethod)
            : new TriggeredSourceGenerator(ctx(), module, sourceMethod))
        .map(generator -> generator.generate(extension.getPackage().name() + ".source"))
        .forEach(sourcesAnnotation::param);
  }

}
