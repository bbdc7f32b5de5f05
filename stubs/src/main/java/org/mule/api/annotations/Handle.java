/* Stand-in for the ESB host module API (not available here): marks the method of an exception handler class that handles an exception. */
package org.mule.api.annotations;

public @interface Handle {
}
