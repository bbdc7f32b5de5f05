package org.mule.devkit.generation.extension.metadata;

import org.mule.common.metadata.DefaultMetaDataKey;
import org.mule.devkit.generation.api.Context;
import org.mule.devkit.model.code.ExpressionFactory;
import org.mule.devkit.model.code.GeneratedMethod;
import org.mule.devkit.model.code.GeneratedVariable;

/**
 * Emits the body of a resolver method whose key comes as a String: the category's retriever is
 * called with a key made of it.
 */
class MetadataMethodResolverGenerator {

    /**
     * Emits "return getCategory(metadataContext).<retriever>(new DefaultMetaDataKey(metadataKey, metadataKey))",
     * below the comment that the returned type is left for manual migration.
     */
    void generateInvoke(Context ctx, GeneratedMethod generatedMethod, GeneratedVariable metadataContext,
                        GeneratedVariable metadataKey, String retrieverName) {
        generatedMethod.body().add(ExpressionFactory.inlineComment(AbstractMetadataGenerator.MIGRATE_METADATA_TYPE_MESSAGE));
        generatedMethod.body()._return(ExpressionFactory.invoke(AbstractMetadataGenerator.GET_CATEGORY_METHOD).arg(metadataContext)
                .invoke(retrieverName)
                .arg(ExpressionFactory._new(ctx.getCodeModel().ref(DefaultMetaDataKey.class)).arg(metadataKey).arg(metadataKey)));
    }
}
