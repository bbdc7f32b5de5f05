package org.mule.devkit.tooling.exceptions;

/**
 * Unchecked, because Generator.generate declares no exceptions; optional cause kept.
 */
public class GenerationException extends RuntimeException {

    public GenerationException(String msg) {
        super(msg);
    }

    public GenerationException(String msg, Exception e) {
        super(msg, e);
    }
}
