package org.mule.modules.salesforce.transport.transformer.exception;

/**
 * Input that a transformer cannot turn into its result.
 */
public class TransformException extends Exception {

    public TransformException(String message, Throwable cause) {
        super(message, cause);
    }
}
