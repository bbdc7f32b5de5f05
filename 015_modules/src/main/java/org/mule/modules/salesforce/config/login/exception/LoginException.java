package org.mule.modules.salesforce.config.login.exception;

/**
 * An OAuth login that could not be completed.
 */
public class LoginException extends Exception {

    public LoginException(String message) {
        super(message);
    }

    public LoginException(String message, Throwable cause) {
        super(message, cause);
    }
}
