/*
 * Generates metadata key and metadata retriever code for a connector class, given the other
 * generated classes keyed by string.
 */
package org.mule.devkit.generation.core;

import java.util.Map;

import org.mule.devkit.model.code.GeneratedClass;

public interface MetaDataSerializer {
    void generateMetaDataKey(GeneratedClass connector, Map<String, GeneratedClass> connectorClasses);

    void generateMetaDataRetriever(GeneratedClass connector, Map<String, GeneratedClass> connectorClasses);
}
