/* Stand-in for the ESB host module API (not available here): marks a connect parameter that identifies the connection. */
package org.mule.api.annotations.param;

public @interface ConnectionKey {
}
