package org.mule.modules.salesforce.exception;

/**
 * A failure of a call to the CRM service or of a check on the connector's input.
 */
public class SalesforceException extends Exception {

    public SalesforceException(String message) {
        super(message);
    }

    public SalesforceException(String message, Throwable cause) {
        super(message, cause);
    }

    public SalesforceException(Throwable cause) {
        super(cause);
    }
}
