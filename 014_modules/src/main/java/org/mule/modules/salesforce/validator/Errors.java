package org.mule.modules.salesforce.validator;

import java.util.ArrayList;
import java.util.List;

/**
 * The errors one validation found. Its text is the details followed by each "field: message",
 * comma-separated.
 */
public class Errors {

    private String details;
    private final List<String> errors = new ArrayList<>();

    public void setDetails(String details) {
        this.details = details;
    }

    public void addError(String field, String message) {
        errors.add(field + ": " + message);
    }

    public boolean hasErrors() {
        return !errors.isEmpty();
    }

    @Override
    public String toString() {
        String text = String.join(", ", errors);
        return details == null ? text : details + " " + text;
    }
}
