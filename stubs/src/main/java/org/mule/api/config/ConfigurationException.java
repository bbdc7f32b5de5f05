/* Stand-in for the ESB host API (not available here): a fault in a module's configuration. */
package org.mule.api.config;

import org.mule.api.MuleException;

public class ConfigurationException extends MuleException {

    public ConfigurationException(String message) {
        super(message);
    }
}
