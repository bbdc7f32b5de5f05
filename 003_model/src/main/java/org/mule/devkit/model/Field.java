package org.mule.devkit.model;

/**
 * A field of a class of the processed module.
 */
public interface Field extends Variable {

    /**
     * The {@code set<Name>} method of the declaring class, or null.
     */
    Method getSetter();
}
