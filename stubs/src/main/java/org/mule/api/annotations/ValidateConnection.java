/* Stand-in for the ESB host module API (not available here): marks the method that tells whether the connection is valid. */
package org.mule.api.annotations;

public @interface ValidateConnection {
}
