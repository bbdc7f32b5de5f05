/* Stand-in for the ESB host module API (not available here): marks a parameter shown as a password. */
package org.mule.api.annotations.display;

public @interface Password {
}
