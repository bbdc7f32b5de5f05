/* Stand-in for the ESB host API (not available here): the capabilities a module object reports. */
package org.mule.api.devkit.capability;

public enum ModuleCapability {
    LIFECYCLE_CAPABLE, CONNECTION_MANAGEMENT_CAPABLE
}
