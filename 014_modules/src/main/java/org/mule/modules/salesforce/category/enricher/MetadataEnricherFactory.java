package org.mule.modules.salesforce.category.enricher;

import com.sforce.soap.partner.Field;

import org.jetbrains.annotations.NotNull;

/**
 * Factory for creating {@link MetadataEnricher} appropriate for given {@link Field}.
 *
 */
public interface MetadataEnricherFactory {

    /**
     * Create {@link MetadataEnricher} appropriate for given {@link Field}.
     *
     * @param field which MetadataEnricher should be created.
     * @return created {@link MetadataEnricher}.
     */
    @NotNull
    MetadataEnricher createMetadataEnricher(@NotNull Field field);

}
