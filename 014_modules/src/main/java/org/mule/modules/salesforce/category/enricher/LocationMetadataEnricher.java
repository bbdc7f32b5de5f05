/*
 * Adds its field through the shared builder manager's location handling. The input factory maps
 * location fields to EmptyMetadataEnricher instead of this class.
 */
package org.mule.modules.salesforce.category.enricher;

import com.sforce.soap.partner.Field;

import org.jetbrains.annotations.NotNull;
import org.mule.modules.salesforce.category.util.DynamicObjectBuilderManager;

public class LocationMetadataEnricher extends AbstractMetadataEnricher {

    public LocationMetadataEnricher(@NotNull Field field, @NotNull DynamicObjectBuilderManager dynamicObjectBuilderManager) {
        super(field, dynamicObjectBuilderManager);
    }

    @Override
    public void enrich() {
        addAsLocation();
    }
}
