/* Stand-in for the ESB host API (not available here): the capabilities a module adapter may have (older generation). */
package org.mule.api;

public enum Capability {
    LIFECYCLE_CAPABLE
}
