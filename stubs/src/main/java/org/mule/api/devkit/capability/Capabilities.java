/* Stand-in for the ESB host API (not available here): what a module object can do. */
package org.mule.api.devkit.capability;

public interface Capabilities {

    boolean isCapableOf(ModuleCapability capability);
}
