/*
 * Overrides the enricher choice for two field types and leaves every other field, null included,
 * to the input factory's choice. An address field gets an AddressMetadataEnricher and a location
 * field a LocationMetadataEnricher. Both are bound to the same builder manager that is passed to
 * the parent.
 */
package org.mule.modules.salesforce.category.enricher;

import com.sforce.soap.partner.Field;
import com.sforce.soap.partner.FieldType;

import org.jetbrains.annotations.NotNull;
import org.jetbrains.annotations.Nullable;
import org.mule.modules.salesforce.category.util.DynamicObjectBuilderManager;

/**
 * Chooses how a field appears in output metadata: as in input metadata, except that address and
 * location fields are described as nested objects.
 */
public class OutputMetadataEnricherFactory extends InputMetadataEnricherFactory {

    /**
     * Kept so the address and location enrichers are built with the same manager the parent
     * received.
     */
    private final DynamicObjectBuilderManager dynamicObjectBuilderManager;

    public OutputMetadataEnricherFactory(DynamicObjectBuilderManager dynamicObjectBuilderManager, String sObjectType) {
        super(dynamicObjectBuilderManager, sObjectType);
        this.dynamicObjectBuilderManager = dynamicObjectBuilderManager;
    }

    @Override
    @NotNull
    public MetadataEnricher createMetadataEnricher(@Nullable Field field) {
        if (field != null && field.getType() == FieldType.address) {
            return new AddressMetadataEnricher(field, dynamicObjectBuilderManager);
        }
        if (field != null && field.getType() == FieldType.location) {
            return new LocationMetadataEnricher(field, dynamicObjectBuilderManager);
        }
        return super.createMetadataEnricher(field);
    }
}
