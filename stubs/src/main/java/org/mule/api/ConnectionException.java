/* Stand-in for the ESB host API (not available here): a failure to connect to an outside system, with its code. */
package org.mule.api;

public class ConnectionException extends MuleException {

    private final ConnectionExceptionCode code;
    private final String thirdPartyCode;

    public ConnectionException(ConnectionExceptionCode code, String thirdPartyCode, String message, Throwable cause) {
        super(message, cause);
        this.code = code;
        this.thirdPartyCode = thirdPartyCode;
    }

    public ConnectionExceptionCode getCode() {
        return code;
    }

    public String getThirdPartyCode() {
        return thirdPartyCode;
    }
}
