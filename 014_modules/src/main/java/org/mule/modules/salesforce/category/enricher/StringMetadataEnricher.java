package org.mule.modules.salesforce.category.enricher;

import com.sforce.soap.partner.Field;

import org.mule.modules.salesforce.category.util.DynamicObjectBuilderManager;

/**
 * Adds its one field to the builder as a string when enrich runs.
 */
public class StringMetadataEnricher extends AbstractMetadataEnricher {

    public StringMetadataEnricher(Field field, DynamicObjectBuilderManager dynamicObjectBuilderManager) {
        super(field, dynamicObjectBuilderManager);
    }

    @Override
    public void enrich() {
        addAsString();
    }
}
