/*
 * A checked exception carrying a message and optionally its cause, kept apart from
 * GithubException.
 */
package org.mule.devkit.tooling.exceptions;

public class RepositoryCreationException extends Exception {

    public RepositoryCreationException(String message) {
        super(message);
    }

    public RepositoryCreationException(String message, Exception nested) {
        super(message, nested);
    }
}
