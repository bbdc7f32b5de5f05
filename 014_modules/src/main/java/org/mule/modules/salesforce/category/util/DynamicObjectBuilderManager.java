package org.mule.modules.salesforce.category.util;

import com.sforce.soap.partner.Field;

import org.mule.modules.salesforce.exception.SalesforceException;

/**
 * Adds the fields of an object description to a host metadata builder, one kind of field per method.
 * The building itself comes with the metadata issue.
 */
public class DynamicObjectBuilderManager {

    public void addAsString(Field field) {
        throw notYet();
    }

    public void addAsEnum(Field field) {
        throw notYet();
    }

    public void addAsPojo(Field field) {
        throw notYet();
    }

    public void addAsAddress(Field field) {
        throw notYet();
    }

    public void addAsReference(Field field) throws SalesforceException {
        throw notYet();
    }

    public void addAsList(Field field) {
        throw notYet();
    }

    public void addAsDouble(Field field) {
        throw notYet();
    }

    public void addAsInteger(Field field) {
        throw notYet();
    }

    public void addAsDate(Field field) {
        throw notYet();
    }

    public void addAsDateTime(Field field) {
        throw notYet();
    }

    public void addAsBoolean(Field field) {
        throw notYet();
    }

    public void addAsLocation(Field field) {
        throw notYet();
    }

    private static UnsupportedOperationException notYet() {
        return new UnsupportedOperationException("Metadata is not built yet");
    }
}
