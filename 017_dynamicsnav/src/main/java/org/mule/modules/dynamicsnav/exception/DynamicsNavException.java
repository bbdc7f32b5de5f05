/*
 * Unchecked base exception for the connector, so callers need not declare it; it can carry a
 * message and cause.
 */
package org.mule.modules.dynamicsnav.exception;

public class DynamicsNavException extends RuntimeException {

    public DynamicsNavException() {}

    public DynamicsNavException(String message) {
        super(message);
    }

    public DynamicsNavException(String message, Throwable e) {
        super(message, e);
    }
}
