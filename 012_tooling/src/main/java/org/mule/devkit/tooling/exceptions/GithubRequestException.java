/*
 * Checked exception holding a message and, optionally, a nested exception kept as its cause.
 */
package org.mule.devkit.tooling.exceptions;

public class GithubRequestException extends Exception {

    public GithubRequestException(String message) {
        super(message);
    }

    public GithubRequestException(String message, Exception nested) {
        super(message, nested);
    }
}
