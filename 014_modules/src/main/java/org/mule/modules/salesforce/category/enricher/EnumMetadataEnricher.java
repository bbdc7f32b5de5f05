/*
 * Adds its field as an enum to the shared builder manager; the input factory uses it for combobox,
 * picklist and multipicklist fields.
 */
package org.mule.modules.salesforce.category.enricher;

import com.sforce.soap.partner.Field;

import org.mule.modules.salesforce.category.util.DynamicObjectBuilderManager;

public class EnumMetadataEnricher extends AbstractMetadataEnricher {

    public EnumMetadataEnricher(Field field, DynamicObjectBuilderManager dynamicObjectBuilderManager) {
        super(field, dynamicObjectBuilderManager);
    }

    @Override
    public void enrich() {
        addAsEnum();
    }
}
