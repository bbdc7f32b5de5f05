/*
 * Builds a MetadataEnricherFactory bound to a builder manager, sObject type and reference level;
 * the input implementation uses only the first two.
 */
package org.mule.modules.salesforce.category.enricher;

import org.mule.modules.salesforce.category.util.DynamicObjectBuilderManager;

public interface MetadataEnricherFactoryCreator {

    MetadataEnricherFactory createMetadataEnricherFactory(DynamicObjectBuilderManager dynamicObjectBuilderManager,
            String sObjectType, Integer referenceLevel);

}
