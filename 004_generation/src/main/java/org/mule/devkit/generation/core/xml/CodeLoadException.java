package org.mule.devkit.generation.core.xml;

/**
 * Exception thrown when the custom code cannot be loaded
 */
public class CodeLoadException extends Exception {

    /**
     * Default serial version
     */
    private static final long serialVersionUID = 1L;

    /**
     * Wraps only a cause; the message becomes the cause's toString().
     */
    public CodeLoadException(Throwable throwable) {
        super(throwable);
    }
}
