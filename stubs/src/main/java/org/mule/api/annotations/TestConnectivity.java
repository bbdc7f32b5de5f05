/* Stand-in for the ESB host module API (not available here): marks the method that tests connectivity. */
package org.mule.api.annotations;

public @interface TestConnectivity {
}
