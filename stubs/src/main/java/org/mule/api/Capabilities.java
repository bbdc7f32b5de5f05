/* Stand-in for the ESB host API (not available here): what a module adapter tells the host it can do (older generation). */
package org.mule.api;

public interface Capabilities {

    boolean isCapableOf(Capability capability);
}
