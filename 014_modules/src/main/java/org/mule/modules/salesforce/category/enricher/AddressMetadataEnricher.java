/*
 * When enriched, adds its field through the builder manager's address handling. The input factory
 * maps address fields to EmptyMetadataEnricher, not to this class.
 */
package org.mule.modules.salesforce.category.enricher;

import com.sforce.soap.partner.Field;

import org.mule.modules.salesforce.category.util.DynamicObjectBuilderManager;

public class AddressMetadataEnricher extends AbstractMetadataEnricher {

    public AddressMetadataEnricher(Field field, DynamicObjectBuilderManager dynamicObjectBuilderManager) {
        super(field, dynamicObjectBuilderManager);
    }

    @Override
    public void enrich() {
        addAsAddress();
    }
}
