/* Stand-in for the ESB host module API (not available here): marks a method as a message processor. */
package org.mule.api.annotations;

public @interface Processor {
}
