/*
 * Adds a reference field through the builder manager's reference handling without letting a
 * failure escape enrich.
 */
package org.mule.modules.salesforce.category.enricher;

import com.sforce.soap.partner.Field;

import org.jetbrains.annotations.NotNull;
import org.mule.modules.salesforce.category.util.DynamicObjectBuilderManager;
import org.mule.modules.salesforce.exception.SalesforceException;
import org.slf4j.Logger;
import org.slf4j.LoggerFactory;

public class InputReferenceMetadataEnricher extends AbstractMetadataEnricher {

    private final static Logger logger = LoggerFactory.getLogger(InputReferenceMetadataEnricher.class);

    public InputReferenceMetadataEnricher(@NotNull Field field, @NotNull DynamicObjectBuilderManager dynamicObjectBuilderManager) {
        super(field, dynamicObjectBuilderManager);
    }

    @Override
    public void enrich() {
        // enrich declares no checked exception, so a SalesforceException from addAsReference is
        // caught here. The field is skipped with a warning naming it, the stack trace goes to
        // debug, and the failure does not reach the caller that is enriching the other fields.
        try {
            addAsReference();
        } catch (SalesforceException e) {
            logger.warn("Unable to create metadata for field: " + getFieldName() + " of type reference.");
            logger.debug("An exception was thrown during creation of metadata for field: " + getFieldName(), e);
        }
    }
}
