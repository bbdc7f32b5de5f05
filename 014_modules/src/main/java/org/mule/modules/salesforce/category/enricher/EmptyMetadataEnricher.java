/*
 * Placeholder enricher that adds nothing and only logs a warning. The input factory returns it for
 * null fields, null types, address, location and unlisted types.
 */
package org.mule.modules.salesforce.category.enricher;

import org.slf4j.Logger;
import org.slf4j.LoggerFactory;

public class EmptyMetadataEnricher extends AbstractMetadataEnricher {

    private final static Logger logger = LoggerFactory.getLogger(EmptyMetadataEnricher.class);

    public EmptyMetadataEnricher() {
        super(null, null);
    }

    @Override
    public void enrich() {
        logger.warn("Nothing to do within metadata enricher.");
    }
}
