/* Stand-in for the ESB host API (not available here): nothing is stored under a key. */
package org.mule.api.store;

public class ObjectDoesNotExistException extends ObjectStoreException {

    public ObjectDoesNotExistException(String message) {
        super(message);
    }
}
