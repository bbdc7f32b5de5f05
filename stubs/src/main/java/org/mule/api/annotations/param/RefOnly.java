/* Stand-in for the ESB host module API (not available here): marks a parameter given only by reference. */
package org.mule.api.annotations.param;

public @interface RefOnly {
}
