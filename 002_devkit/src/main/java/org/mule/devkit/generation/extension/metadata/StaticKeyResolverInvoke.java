/*
 * Writes a single return into the generated method: it calls the GET_CATEGORY_METHOD accessor with
 * metadataContext, then the named retriever on that result, passing the GET_METADATAKEY call; the
 * metadataKey parameter is not used.
 */
package org.mule.devkit.generation.extension.metadata;

import org.mule.devkit.model.code.ExpressionFactory;
import org.mule.devkit.model.code.GeneratedMethod;
import org.mule.devkit.model.code.GeneratedVariable;

public class StaticKeyResolverInvoke implements ResolverInvoke {

    @Override
    public void generateInvoke(GeneratedMethod generatedMethod, GeneratedVariable metadataContext,
                               GeneratedVariable metadataKey, String resolverName) {
        generatedMethod.body()._return(ExpressionFactory.invoke(AbstractMetadataGenerator.GET_CATEGORY_METHOD)
                .arg(metadataContext)
                .invoke(resolverName)
                .arg(ExpressionFactory.invoke(AbstractMetadataGenerator.GET_METADATAKEY)));
    }
}
