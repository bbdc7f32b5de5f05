package org.mule.modules.salesforce.exception;

import com.sforce.ws.ConnectionException;

/**
 * A SOAP call that failed in the WSC client.
 */
public class SalesforceConnectionException extends SalesforceException {

    public SalesforceConnectionException(ConnectionException cause) {
        super(cause.getMessage(), cause);
    }
}
