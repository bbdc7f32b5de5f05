/* Stand-in for the ESB host module API (not available here): an exception that invalidates the connection of a processor. */
package org.mule.api.annotations;

public @interface InvalidateConnectionOn {

    Class<? extends Exception> exception();
}
