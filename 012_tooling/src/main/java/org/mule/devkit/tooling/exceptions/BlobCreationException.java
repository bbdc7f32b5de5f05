/*
 * Checked exception with a message and an optional nested cause.
 */
package org.mule.devkit.tooling.exceptions;

public class BlobCreationException extends Exception {

    public BlobCreationException(String message) {
        super(message);
    }

    public BlobCreationException(String message, Exception nested) {
        super(message, nested);
    }
}
