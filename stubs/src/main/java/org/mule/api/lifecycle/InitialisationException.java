/* Stand-in for the ESB host API (not available here): a failure while initialising. */
package org.mule.api.lifecycle;

import org.mule.api.MuleException;

public class InitialisationException extends MuleException {

    public InitialisationException(String message) {
        super(message);
    }
}
