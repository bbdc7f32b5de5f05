package org.mule.devkit.generation.extension.metadata;

import org.mule.devkit.model.code.ExpressionFactory;
import org.mule.devkit.model.code.GeneratedMethod;
import org.mule.devkit.model.code.GeneratedVariable;

/**
 * Generates the invoke for the non {@link org.mule.api.annotations.param.MetaDataStaticKey} versions of the
 * metadata resolver
 *
 */
public class DynamicResolverInvoke implements ResolverInvoke {

    /**
     * Generates the invoke for the non {@link org.mule.api.annotations.param.MetaDataStaticKey} versions of the
     * metadata resolver.
     */
    @Override
    public void generateInvoke(GeneratedMethod generatedMethod, GeneratedVariable metadataContext,
                                      GeneratedVariable metadataKey, String resolverName) {

        // Emits "return getCategory(metadataContext).<resolverName>(getMetadatakey(metadataKey))".
        // The key is converted to the old type before the category method receives it.
        generatedMethod.body()._return(ExpressionFactory.invoke(AbstractMetadataGenerator.GET_CATEGORY_METHOD).arg(metadataContext)
                                                                  .invoke(resolverName)
                                                                  .arg(ExpressionFactory.invoke(AbstractMetadataGenerator.GET_METADATAKEY).arg(metadataKey)));
    }
}
