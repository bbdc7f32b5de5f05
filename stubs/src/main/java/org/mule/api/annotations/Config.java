/* Stand-in for the ESB host module API (not available here): marks the field that holds a module's connection configuration. */
package org.mule.api.annotations;

public @interface Config {
}
