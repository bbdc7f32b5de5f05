/*
 * A checked exception carrying a message and, optionally, the exception that caused it.
 */
package org.mule.devkit.tooling.exceptions;

public class GithubException extends Exception {

    public GithubException(String message) {
        super(message);
    }

    public GithubException(String message, Exception nested) {
        super(message, nested);
    }
}
