/*
 * Shared base for the source class generators, holding the generation context, the module and the
 * one source method that each generator turns into a class. Subclasses call these helpers from
 * generate to emit the pieces common to both kinds of source: parameter fields, config or
 * connection injection into the connector, the metadata annotation and the class javadoc.
 * isSourceCallback decides which method parameters become fields and which are replaced by a
 * callback wrapper in generated calls.
 */
package org.mule.devkit.generation.extension.source;

import org.mule.devkit.api.extension.source.DummySourceStaticOutputResolver;
import org.mule.devkit.generation.api.Context;
import org.mule.devkit.generation.extension.DocumentationLinks;
import org.mule.devkit.generation.extension.ExtensionGeneratorUtils;
import org.mule.devkit.model.Method;
import org.mule.devkit.model.Parameter;
import org.mule.devkit.model.Type;
import org.mule.devkit.model.code.GeneratedAnnotationUse;
import org.mule.devkit.model.code.GeneratedClass;
import org.mule.devkit.model.code.GeneratedExpression;
import org.mule.devkit.model.code.GeneratedField;
import org.mule.devkit.model.code.GeneratedMethod;
import org.mule.devkit.model.code.GeneratedVariable;
import org.mule.devkit.model.module.Module;
import org.mule.devkit.model.module.SourceMethod;
import org.mule.runtime.extension.api.annotation.metadata.MetadataScope;
import org.mule.runtime.extension.api.annotation.param.Config;
import org.mule.runtime.extension.api.annotation.param.Connection;
import org.mule.runtime.extension.api.annotation.param.Optional;
import org.mule.runtime.extension.api.runtime.source.SourceCallback;

public abstract class SourceGenerator {

  /**
   * SDK_SOURCE_CALLBACK is the runtime callback type that generated sources receive.
   * DEVKIT_SOURCE_CALLBACK is the type the connector's source method takes, and the generated
   * wrappers are declared with it.
   */
  static Class SDK_SOURCE_CALLBACK = SourceCallback.class;
  static Class DEVKIT_SOURCE_CALLBACK = org.mule.devkit.api.extension.source.SourceCallback.class;
  /**
   * Appended last to every generated class javadoc by addJavadoc, explaining the dummy output
   * resolver that generateMetadataAnnotation adds.
   */
  final static String METADATA_COMMENT =
      "Since Mule 4 is all around metadata and types, returning an Object is not possible in SDK sources,\n"
          + "that's why the @MetadataScope annotation is added with a dummy resolver, to make your extension compile\n"
          + "This is a just a workaround and it should be changed for a good mule 4 experience.\n"
          + "To learn more about metadata read: " + DocumentationLinks.METADATA;
  /**
   * Emitted as an inline comment directly before the generated connector call in both subclasses.
   */
  final static String ON_SUCCESS_COMMENT =
      "executing the SourceCallback will return null, to learn more about listening successful and error responses"
          + "see the SourceCallback javadoc and " + DocumentationLinks.SOURCES_ON_SUCCESS;
  protected final Context ctx;
  protected final SourceMethod method;
  protected final Module module;

  public SourceGenerator(Context context, Module module, SourceMethod method) {
    this.ctx = context;
    this.module = module;
    this.method = method;
  }

  public abstract GeneratedClass generate(String basePackage);

  protected void generateMetadataAnnotation(GeneratedClass sourceClass) {
    sourceClass.annotate(MetadataScope.class)
        .param("outputResolver", ExtensionGeneratorUtils.ref(ctx, DummySourceStaticOutputResolver.class));
  }

  /**
   * With no config strategy, no field and no setter call are emitted. Otherwise a "connection"
   * field is used when the module's manager reports connection management, else a "config" field.
   * Either field is typed with the strategy base type and passed to the setter named after the
   * strategy. Each call adds another field of that name to the class.
   */
  protected void generateConnectorConfigSetter(GeneratedMethod method, GeneratedClass source,
                                               GeneratedVariable connectorLib) {
    if (module.getConfigStrategy().isPresent()) {
      GeneratedExpression configReference =
          hasConnectionManagement(module) ? generateConnectionParam(source) : generateConfigFactoryParam(source);
      method.body().invoke(connectorLib, ExtensionGeneratorUtils.getSetterName(module.getConfigStrategy().get()))
          .arg(configReference);
    }
  }

  private GeneratedExpression generateConfigFactoryParam(GeneratedClass sourceClass) {
    GeneratedField config =
        sourceClass.field(4, ExtensionGeneratorUtils.getStrategyBaseType(ctx, module), "config");
    config.annotate(Config.class);
    return config;
  }

  private GeneratedExpression generateConnectionParam(GeneratedClass sourceClass) {
    GeneratedField connection =
        sourceClass.field(4, ExtensionGeneratorUtils.getStrategyBaseType(ctx, module), "connection");
    connection.annotate(Connection.class);
    return connection;
  }

  protected void generateSourceParameter(GeneratedClass sourceClass, SourceMethod sourceMethod,
                                         Parameter<Method<Type>> param) {
    GeneratedField field =
        sourceClass.field(4, ExtensionGeneratorUtils.ref(ctx, param.asTypeMirror()), param.getName());
    field.annotate(org.mule.runtime.extension.api.annotation.param.Parameter.class);
    if (param.isOptional()) {
      GeneratedAnnotationUse annotate = field.annotate(Optional.class);
      if (param.hasDefaultValue()) {
        annotate.param("defaultValue", param.getDefaultValue());
      }
    }
    ExtensionGeneratorUtils.addJavaDocForParameter(sourceMethod, field, param.getName());
  }

  /**
   * Javadoc text is appended in this order: the migration note, the caller's documentation phrase,
   * a closing paragraph tag, then METADATA_COMMENT.
   */
  protected void addJavadoc(GeneratedClass source, String documentationPhrase) {
    source
        .javadoc()
        .add("This migrated source does not follow the best practices recommended by Mulesoft as this is just a migrated element.\n");
    source.javadoc().add(documentationPhrase + "\n");
    source.javadoc().add("</p> \n");
    source.javadoc().add(METADATA_COMMENT);
  }

  private boolean hasConnectionManagement(Module module) {
    return module.manager().hasConnectionManagement();
  }

  /**
   * Matches only on the suffix of the Java type name. The SDK type, the DevKit type or any other
   * type whose name ends in SourceCallback all count as callbacks.
   */
  protected boolean isSourceCallback(Parameter<Method<Type>> p) {
    return p.getJavaType().endsWith("SourceCallback");
  }

}
