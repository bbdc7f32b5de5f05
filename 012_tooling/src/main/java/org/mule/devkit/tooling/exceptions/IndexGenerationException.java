/*
 * Checked exception with a message; the second constructor records the nested exception as its
 * cause.
 */
package org.mule.devkit.tooling.exceptions;

public class IndexGenerationException extends Exception {

    public IndexGenerationException(String message) {
        super(message);
    }

    public IndexGenerationException(String message, Exception nested) {
        super(message, nested);
    }
}
