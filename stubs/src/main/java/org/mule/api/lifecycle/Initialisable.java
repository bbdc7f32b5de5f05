/* Stand-in for the ESB host API (not available here): the initialise phase. */
package org.mule.api.lifecycle;

public interface Initialisable {

    void initialise() throws InitialisationException;
}
