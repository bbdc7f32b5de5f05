package org.mule.devkit.generation.api;

/**
 * A module could not be turned into an extension.
 */
public class GenerationException extends Exception {

    public GenerationException(String message, Throwable cause) {
        super(message, cause);
    }
}
