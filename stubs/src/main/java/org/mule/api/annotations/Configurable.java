/* Stand-in for the ESB host module API (not available here): marks a configurable field of a module. */
package org.mule.api.annotations;

public @interface Configurable {
}
