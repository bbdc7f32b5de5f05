/*
 * Drives all connection provider generation for a module. It first runs the base generator, when
 * that generator accepts the module, so abstract parents exist before concrete providers look them
 * up. It then runs the none, OAuth and pooled generators in that order, each only if its
 * shouldGenerate accepts the module. All three receive one shared lazy handle to the extension's
 * ConnectionProviders value array, so every provider is listed in a single annotation.
 */
package org.mule.devkit.generation.extension.connection;

import java.util.Arrays;
import java.util.Collections;
import java.util.List;
import java.util.Optional;

import org.mule.devkit.generation.api.GenerationException;
import org.mule.devkit.generation.api.ModuleGenerator;
import org.mule.devkit.generation.api.Product;
import org.mule.devkit.generation.extension.AbstractExtensionMigrationGenerator;
import org.mule.devkit.model.code.AnnotationArrayMember;
import org.mule.devkit.model.code.GeneratedAnnotationUse;
import org.mule.devkit.model.code.GeneratedClass;
import org.mule.devkit.model.module.Module;
import org.mule.runtime.api.util.LazyValue;
import org.mule.runtime.extension.api.annotation.connectivity.ConnectionProviders;

public class ConnectionProviderGenerator extends AbstractExtensionMigrationGenerator {

  public List<Product> consumes() {
    return Collections.singletonList(Product.EXTENSION_ADAPTER);
  }

  public List<Product> produces() {
    return Collections.singletonList(Product.EXTENSION_ABSTRACT_CONNECTION_PROVIDER);
  }

  @Override
  public boolean shouldGenerate(Module module) {
    // Always runs; each child generator decides for itself whether it applies.
    return true;
  }

  @Override
  public void generate(Module module) throws GenerationException {
    BaseConnectionProviderGenerator baseGenerator = new BaseConnectionProviderGenerator();
    // The child gets this generator's context, so its products are registered where the concrete
    // generators look them up.
    baseGenerator.setCtx(context);

    if (baseGenerator.shouldGenerate(module)) {
      baseGenerator.generate(module);
    }

    LazyValue<AnnotationArrayMember> annotationValue = getConnectionProviderAnnotationValue();

    // Every generator receives the same lazy value, so the annotation is created or found at most
    // once.
    List<ModuleGenerator> generators =
        Arrays.asList(new NoneConnectionProviderGenerator(annotationValue), new OAuthConnectionProviderGenerator(annotationValue),
                      new PooledConnectionProviderGenerator(annotationValue));

    for (ModuleGenerator gen : generators) {
      gen.setCtx(context);
      if (gen.shouldGenerate(module)) {
        gen.generate(module);
      }
    }
  }

  private LazyValue<AnnotationArrayMember> getConnectionProviderAnnotationValue() {
    // Reuses an existing ConnectionProviders annotation on the extension class, matched by fully
    // qualified name. It adds a new one only if none is present, and returns its "value" array.
    return new LazyValue<>(() -> {
      GeneratedClass extension = getExtensionClass();

      Optional<GeneratedAnnotationUse> providerParams = extension.annotations().stream()
          .filter(a -> a.getAnnotationClass().fullName().equals(ConnectionProviders.class.getName())).findFirst();

      GeneratedAnnotationUse annotation =
          providerParams.orElseGet(() -> extension.annotate(ConnectionProviders.class));

      return annotation.paramArray("value");
    });
  }
}
