/* Stand-in for the ESB host API (not available here): base of the host's checked exceptions. */
package org.mule.api;

public class MuleException extends Exception {

    public MuleException(String message) {
        super(message);
    }

    public MuleException(String message, Throwable cause) {
        super(message, cause);
    }
}
