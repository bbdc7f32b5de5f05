package org.mule.modules.salesforce.config.login.exception;

import java.util.Map;

/**
 * A login the token endpoint refused; its message holds every field of the error reply.
 */
public class InvalidLoginException extends LoginException {

    public InvalidLoginException(String message, Map<String, Object> errors) {
        super(message + " " + errors);
    }
}
