/*
 * Creates an InputMetadataEnricherFactory over the given builder manager and sObject type.
 * referenceLevel is accepted to fit the interface but is not passed on, because that factory's
 * constructor takes only the other two.
 */
package org.mule.modules.salesforce.category.enricher;

import org.mule.modules.salesforce.category.util.DynamicObjectBuilderManager;

/**
 * {@link MetadataEnricherFactoryCreator} which creates {@link InputMetadataEnricherFactory}.
 *
 */
public class InputMetadataEnricherFactoryCreator implements MetadataEnricherFactoryCreator {

    @Override
    public MetadataEnricherFactory createMetadataEnricherFactory(DynamicObjectBuilderManager dynamicObjectBuilderManager,
                                                                 String sObjectType, Integer referenceLevel) {
        return new InputMetadataEnricherFactory(dynamicObjectBuilderManager, sObjectType);
    }


}
