/* Stand-in for the ESB host API (not available here): a failure of an object store. */
package org.mule.api.store;

import org.mule.api.MuleException;

public class ObjectStoreException extends MuleException {

    public ObjectStoreException(String message) {
        super(message);
    }

    public ObjectStoreException(String message, Throwable cause) {
        super(message, cause);
    }
}
