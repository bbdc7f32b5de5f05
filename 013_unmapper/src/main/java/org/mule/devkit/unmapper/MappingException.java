package org.mule.devkit.unmapper;

/**
 * Unchecked, so mapping code can throw it without declaring it.
 */
public class MappingException extends RuntimeException {

    private static final long serialVersionUID = 6537909973048308409L;

    /**
     * MappingException wrapper class.
     * 
     * @param e  the underlying cause of the mapping failure
     */
    public MappingException(Throwable e) {
        super(e);
    }
}
