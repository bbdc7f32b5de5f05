/* Stand-in for the ESB host API (not available here): the host's registry of named objects. */
package org.mule.api.registry;

public interface MuleRegistry {

    Object lookupObject(String key);

    void registerObject(String key, Object value) throws RegistrationException;
}
