/* Stand-in for the ESB host module API (not available here): whether a connection-management configuration is connected once or once per concurrent use. */
package org.mule.api.annotations;

public enum ConnectStrategy {
    SINGLE_INSTANCE, MULTIPLE_INSTANCES
}
