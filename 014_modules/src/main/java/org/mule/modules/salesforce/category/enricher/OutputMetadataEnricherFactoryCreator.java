package org.mule.modules.salesforce.category.enricher;

import org.mule.modules.salesforce.category.util.DynamicObjectBuilderManager;

/**
 * {@link MetadataEnricherFactoryCreator} which creates {@link OutputMetadataEnricherFactory}.
 * Like the input creator it leaves the reference level to the builder manager.
 */
public class OutputMetadataEnricherFactoryCreator implements MetadataEnricherFactoryCreator {

    @Override
    public MetadataEnricherFactory createMetadataEnricherFactory(DynamicObjectBuilderManager dynamicObjectBuilderManager,
                                                                 String sObjectType, Integer referenceLevel) {
        return new OutputMetadataEnricherFactory(dynamicObjectBuilderManager, sObjectType);
    }
}
