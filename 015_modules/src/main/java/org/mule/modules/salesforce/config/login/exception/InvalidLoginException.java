package org.mule.modules.salesforce.config.login.exception;

import java.util.Map;

/**
 * A login the token endpoint refused; holds every field of its error reply.
 */
public class InvalidLoginException extends LoginException {

    private final Map<String, Object> errors;

    public InvalidLoginException(String message, Map<String, Object> errors) {
        super(message + " " + errors);
        this.errors = errors;
    }

    public Map<String, Object> getErrors() {
        return errors;
    }
}
