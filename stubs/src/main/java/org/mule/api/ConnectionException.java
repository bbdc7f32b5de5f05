/* Stand-in for the ESB host API (not available here): a failure to connect to an outside system, with its code. */
package org.mule.api;

public class ConnectionException extends MuleException {

    private final ConnectionExceptionCode code;

    public ConnectionException(ConnectionExceptionCode code, String thirdPartyCode, String message, Throwable cause) {
        super(message, cause);
        this.code = code;
    }

    public ConnectionExceptionCode getCode() {
        return code;
    }
}
