/*
 * Unchecked exception carrying a message and, optionally, the exception that caused it.
 */
package org.mule.devkit.tooling.exceptions;

public class GitException extends RuntimeException {

    public GitException(String msg) {
        super(msg);
    }

    public GitException(String msg, Exception e) {
        super(msg, e);
    }
}
