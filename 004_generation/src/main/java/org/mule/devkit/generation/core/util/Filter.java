package org.mule.devkit.generation.core.util;

import org.w3c.dom.Element;

/**
 * Decides which dependencies and elements are allowed
 */
public interface Filter {

    /**
     * Adds a package name to those this filter allows.
     */
    public void addToAllowed(String packageName);

    public Boolean allows(String dependency);

    public Boolean allows(Element element);

}
