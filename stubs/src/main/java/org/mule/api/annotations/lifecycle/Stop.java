/* Stand-in for the ESB host module API (not available here): marks the method the host calls when a module stops. */
package org.mule.api.annotations.lifecycle;

public @interface Stop {
}
