/*
 * Shared base for generators that build metadata resolver classes from DevKit metadata categories.
 * Subclasses create resolver classes in the module package plus .extension.metadata. They name
 * them from the category name and, for static keys, from the key type, then add members through
 * these helpers. The getCategory helper creates a category instance; when the category has an
 * injected connector, it also builds a connector whose config or connection comes from the
 * MetadataContext. Generated key and type methods reach the user's category code through it.
 */
package org.mule.devkit.generation.extension.metadata;

import org.apache.commons.lang.StringUtils;
import org.mule.api.annotations.param.MetaDataStaticKey;
import org.mule.common.metadata.DefaultMetaDataKey;
import org.mule.common.metadata.MetaDataKey;
import org.mule.devkit.generation.api.Context;
import org.mule.devkit.generation.extension.AbstractExtensionMigrationGenerator;
import org.mule.devkit.generation.extension.ExtensionGeneratorUtils;
import org.mule.devkit.model.Field;
import org.mule.devkit.model.code.ExpressionFactory;
import org.mule.devkit.model.code.GeneratedClass;
import org.mule.devkit.model.code.GeneratedExpression;
import org.mule.devkit.model.code.GeneratedMethod;
import org.mule.devkit.model.code.GeneratedVariable;
import org.mule.devkit.model.module.Module;
import org.mule.devkit.model.module.ProcessorMethod;
import org.mule.devkit.model.module.components.metadatacategory.MetaDataCategoryComponent;
import org.mule.metadata.api.model.MetadataType;
import org.mule.runtime.api.connection.ConnectionException;
import org.mule.runtime.api.metadata.MetadataContext;
import org.mule.runtime.api.metadata.MetadataKey;
import org.mule.runtime.api.metadata.MetadataResolvingException;

public abstract class AbstractMetadataGenerator extends AbstractExtensionMigrationGenerator {

  protected static final String GET_CATEGORY_METHOD = "getCategory";
  protected static final String WITH_STATIC_KEY = "WithStaticKey";
  protected static final String KEYS_RESOLVER = "keysResolver";
  protected static final String OUTPUT_RESOLVER = "outputResolver";
  protected static final String GET_METADATAKEY = "getMetadatakey";
  protected static final String MIGRATE_METADATA_TYPE_MESSAGE =
      "TODO: Type mismatch left intentionally. Manual migration needed from Metadata to the new MetadataType";

  /**
   * @return a connector instance whose config strategy is set to the context's connection or to the context's config,
   *         depending on whether the module has connection management
   */
  protected GeneratedVariable getConfiguredConnector(Module module, GeneratedMethod generatedMethod, GeneratedVariable context) {

    // generateConnectorLib declares the connector variable in the method body, so it has to run
    // before the setter call below is added.
    GeneratedVariable connectorLib = generateConnectorLib(module, generatedMethod);

    // Without a config strategy the connector is returned with no setter call at all.
    if (module.getConfigStrategy().isPresent()) {

      // With connection management the strategy value is context.getConnection().get() cast to the
      // strategy base type; otherwise it is context.getConfig() passed without a cast.
      GeneratedExpression configOrConnection = module.manager().hasConnectionManagement()
          ? ExpressionFactory.cast(getStrategyBaseType(module), context.invoke("getConnection").invoke("get"))
          : context.invoke("getConfig");

      generatedMethod.body().add(connectorLib
          .invoke(ExtensionGeneratorUtils.getSetterName(module.getConfigStrategy()
                                                            .get())).arg(configOrConnection));
    }

    return connectorLib;
  }

  protected GeneratedMethod generateMetadataTypeRetrieverMethod(GeneratedClass generatedClass, String methodName) {
    // Only the signature is built here: MetadataType return, both exception types and @Override;
    // callers add the parameters and the body.
    GeneratedMethod generatedMethod = generatedClass.method(1, ref(MetadataType.class), methodName)
        ._throws(ref(MetadataResolvingException.class))
        ._throws(ref(ConnectionException.class));
    generatedMethod.annotate(Override.class);
    return generatedMethod;
  }

  /**
   * Emits getCategory(MetadataContext), which returns a new instance of the category class, typed
   * as that class.
   */
  void generateGetCategory(Module module, MetaDataCategoryComponent categoryComponent, GeneratedClass generatedClass) {
    GeneratedMethod getCategory = generatedClass.method(4, ref(categoryComponent.asTypeMirror()), GET_CATEGORY_METHOD)
        ._throws(ref(ConnectionException.class))
        ._throws(ref(MetadataResolvingException.class));
    getCategory.javadoc().add("Auxiliary method that configures the MetaDataCategory instance");
    GeneratedVariable metadataContext = getCategory.param(ref(MetadataContext.class), "metadataContext");

    // With an injected connector the instance is declared, a configured connector is built and
    // handed to the category's setter, and the instance is returned. Without one the method just
    // returns a new instance.
    if (categoryComponent.getInjectedConnector().isPresent()) {
      GeneratedVariable connectorMetadataCategory =
          getCategory.body().decl(ref(categoryComponent.asTypeMirror()), "metadataCategory", _new(categoryComponent.asType()));
      // Must come after the category declaration and before the setter call, because the setter's
      // argument is the connector variable declared here.
      GeneratedVariable connectorLib = getConfiguredConnector(module, getCategory, metadataContext);

      getCategory.body().add(connectorMetadataCategory
          .invoke(ExtensionGeneratorUtils.getSetterName(categoryComponent.getInjectedConnector()
              .get())).arg(connectorLib));


      getCategory.body()._return(connectorMetadataCategory);

    } else {
      getCategory.body()._return(_new(categoryComponent.asType()));
    }

  }

  /**
   * Emits getMetadatakey(MetadataKey), which turns the key a resolver is given into the category's
   * key type.
   */
  void generateGetIdForCategory(GeneratedClass generatedClass) {
    GeneratedMethod getMetadataKey = generatedClass.method(4, ref(MetaDataKey.class), GET_METADATAKEY);
    GeneratedVariable metadataKey = getMetadataKey.param(ref(MetadataKey.class), "metadataKey");
    // The generated DefaultMetaDataKey takes the resolver key's id and then its display name.
    getMetadataKey.body()._return(ExpressionFactory._new(ref(DefaultMetaDataKey.class))
        .arg(metadataKey.invoke("getId")).arg(metadataKey.invoke("getDisplayName")));
  }

  /**
   * Emits getMetadatakey(), the fixed key of a static key resolver: the key type as id and display
   * name.
   */
  void generateGetIDForStaticKey(GeneratedClass generatedClass, String staticKeyType) {
    GeneratedMethod getMetadataKey = generatedClass.method(4, ref(MetaDataKey.class), GET_METADATAKEY);
    getMetadataKey.body()._return(ExpressionFactory._new(ref(DefaultMetaDataKey.class))
        .arg(staticKeyType).arg(staticKeyType));
  }

  /**
   * Both overridden getters return the same literal, so the resolver name serves as the category
   * name and as the resolver name.
   */
  protected void generateResolverNameAndCategory(GeneratedClass generatedClass, String resolverName) {

    generateStringLiteralMethod(generatedClass, resolverName, "getCategoryName");
    generateStringLiteralMethod(generatedClass, resolverName, "getResolverName");

  }

  private void generateStringLiteralMethod(GeneratedClass generatedClass, String resolverName, String methodName) {
    GeneratedMethod method = generatedClass
        .method(1, ref(String.class), methodName);
    method.annotate(Override.class);
    method.body()._return(ExpressionFactory.lit(resolverName));
  }

  /**
   * Example: module package a.b and resolver name FooResolver give the class
   * a.b.extension.metadata.FooResolver.
   */
  protected GeneratedClass generateResolverClass(Module module, Context ctx, String resolverName) {
    return ctx.getCodeModel()
        ._package(module.getPackageName() + ".extension.metadata")
        ._class(1, resolverName);
  }

  /**
   * Generates a resolver name for the given metadata category component
   *
   * @return the metadata category resolver name
   */
  protected String getCategoryResolverName(MetaDataCategoryComponent categoryComponent) {
    // Example: category Foo gives FooResolver.
    return categoryComponent.getName().concat("Resolver");
  }

  /**
   * Generates a resolver name for the given processor method and metadata category component
   *
   * @return the static key output resolver name
   */
  protected String getOutputStaticKeyResolverName(MetaDataCategoryComponent categoryComponent,
                                                  ProcessorMethod processorMethod) {
    MetaDataStaticKey staticKey = getOutputMetadataStaticKey(processorMethod);
    return getStaticKeyResolverName(categoryComponent, staticKey);
  }

  /**
   * Generates a resolver name for the given processor method and metadata category component
   *
   * @return the static key input resolver name
   */
  protected String getInputStaticKeyResolverName(MetaDataCategoryComponent categoryComponent,
                                                 ProcessorMethod processorMethod) {
    MetaDataStaticKey staticKey = getInputMetadataStaticKey(processorMethod);
    return getStaticKeyResolverName(categoryComponent, staticKey);
  }

  protected String getStaticKeyResolverName(MetaDataCategoryComponent categoryComponent, MetaDataStaticKey staticKey) {
    // Lowercases the key type, then capitalizes it. Category Foo with key type ACCOUNT gives
    // FooWithStaticKeyAccount, so types differing only in case map to the same name.
    return categoryComponent.getName()
        .concat(WITH_STATIC_KEY)
        .concat(StringUtils.capitalize(staticKey.type().toLowerCase()));
  }

  protected MetaDataStaticKey getInputMetadataStaticKey(ProcessorMethod processorMethod) {
    // Calls get() on the static key, so it requires a processor whose input static key is present.
    return processorMethod.getStaticKeyInputMetaData().metaDataStaticKey().get();
  }

  protected MetaDataStaticKey getOutputMetadataStaticKey(ProcessorMethod processorMethod) {
    // Unlike the input variant, the output static key is returned directly with no presence check.
    return processorMethod
        .getStaticKeyOutputMetaData();
  }

}
