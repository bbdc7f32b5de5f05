/*
 * Strategy for writing the call in a generated resolver method that delegates to a named retriever
 * method.
 */
package org.mule.devkit.generation.extension.metadata;

import org.mule.devkit.model.code.GeneratedMethod;
import org.mule.devkit.model.code.GeneratedVariable;

public interface ResolverInvoke {
    void generateInvoke(GeneratedMethod generatedMethod, GeneratedVariable metadataContext,
                        GeneratedVariable metadataKey, String resolverName);

}
