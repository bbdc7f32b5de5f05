/* Stand-in for the ESB host module API (not available here): marks the method that identifies a connection. */
package org.mule.api.annotations;

public @interface ConnectionIdentifier {
}
