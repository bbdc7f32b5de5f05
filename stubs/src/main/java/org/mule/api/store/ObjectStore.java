/* Stand-in for the ESB host API (not available here): a keyed store of serializable values. */
package org.mule.api.store;

import java.io.Serializable;

public interface ObjectStore<T extends Serializable> {

    void store(Serializable key, T value) throws ObjectStoreException;

    /** Throws ObjectDoesNotExistException when nothing is stored under the key. */
    T retrieve(Serializable key) throws ObjectStoreException;

    T remove(Serializable key) throws ObjectStoreException;
}
