/*
 * Element that accepts an EnricherVisitor and drives its visits.
 */
package org.mule.devkit.generation.core;

public interface EnricherElement {
    void accept(EnricherVisitor visitor);
}
