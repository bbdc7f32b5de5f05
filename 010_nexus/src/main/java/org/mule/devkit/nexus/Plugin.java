/*
 * Declares a namespaced Maven index field marking artifacts as DevKit plugins.
 */
package org.mule.devkit.nexus;

import org.apache.maven.index.Field;

public class Plugin {
    public static final String NAMESPACE = "urn:devkit#";
    /**
     * Null parent makes this a top-level index field.
     */
    public static final Field IS_PLUGIN = new Field(null, NAMESPACE, "isDevKitPlugin", "Is DevKit Plugin");
}
