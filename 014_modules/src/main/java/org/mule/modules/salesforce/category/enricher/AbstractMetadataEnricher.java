/*
 * Base class for enrichers that each add one Salesforce field to a shared
 * DynamicObjectBuilderManager. It keeps the field and the manager given at construction. Each
 * protected addAs helper passes that field to the manager method of the same kind, so a subclass's
 * enrich only chooses which helper to call. Enrichers built over one manager all add into the same
 * object being built.
 */
package org.mule.modules.salesforce.category.enricher;

import com.sforce.soap.partner.Field;

import org.jetbrains.annotations.NotNull;
import org.mule.modules.salesforce.category.util.DynamicObjectBuilderManager;
import org.mule.modules.salesforce.exception.SalesforceException;

public abstract class AbstractMetadataEnricher implements MetadataEnricher {

    /**
     * Both fields are final and set only in the constructor, so an enricher always works on the
     * same field and manager.
     */
    private final Field field;
    private final DynamicObjectBuilderManager dynamicObjectBuilderManager;

    /**
     * EmptyMetadataEnricher passes null for both values, so an enricher built that way must not
     * call the addAs helpers.
     */
    protected AbstractMetadataEnricher(@NotNull Field field, @NotNull DynamicObjectBuilderManager dynamicObjectBuilderManager) {
        this.field = field;
        this.dynamicObjectBuilderManager = dynamicObjectBuilderManager;
    }

    protected void addAsString() {
        dynamicObjectBuilderManager.addAsString(field);
    }

    protected void addAsEnum() {
        dynamicObjectBuilderManager.addAsEnum(field);
    }

    protected void addAsPojo() {
        dynamicObjectBuilderManager.addAsPojo(field);
    }

    protected void addAsAddress() {
        dynamicObjectBuilderManager.addAsAddress(field);
    }

    /**
     * This is the only helper that declares SalesforceException. Callers must handle or pass it
     * on; InputReferenceMetadataEnricher catches it.
     */
    protected void addAsReference() throws SalesforceException {
        dynamicObjectBuilderManager.addAsReference(field);
    }

    protected void addAsList() {
        dynamicObjectBuilderManager.addAsList(field);
    }

    protected void addAsDouble() {
        dynamicObjectBuilderManager.addAsDouble(field);
    }

    protected void addAsInteger() {
        dynamicObjectBuilderManager.addAsInteger(field);
    }

    protected void addAsDate() {
        dynamicObjectBuilderManager.addAsDate(field);
    }

    protected void addAsDateTime() {
        dynamicObjectBuilderManager.addAsDateTime(field);
    }

    protected void addAsBoolean() {
        dynamicObjectBuilderManager.addAsBoolean(field);
    }

    protected String getFieldName() {
        return field.getName();
    }

    protected void addAsLocation() {
        this.dynamicObjectBuilderManager.addAsLocation(field);
    }

    protected DynamicObjectBuilderManager getDynamicObjectBuilderManager() {
        return dynamicObjectBuilderManager;
    }

    protected Field getField() {
        return field;
    }
}
