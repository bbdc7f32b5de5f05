/* Stand-in for the ESB host API (not available here): a failure to register an object. */
package org.mule.api.registry;

import org.mule.api.MuleException;

public class RegistrationException extends MuleException {

    public RegistrationException(String message) {
        super(message);
    }
}
