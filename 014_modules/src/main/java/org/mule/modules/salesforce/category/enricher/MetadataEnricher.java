/*
 * A single action that adds one field to the metadata being built.
 */
package org.mule.modules.salesforce.category.enricher;

public interface MetadataEnricher {

    void enrich();

}
