/* Stand-in for the ESB host API (not available here): a named partition of the host's object store. */
package org.mule.util.store;

import java.io.Serializable;
import java.util.ArrayList;
import java.util.List;
import java.util.Map;
import java.util.concurrent.ConcurrentHashMap;

import org.mule.api.store.ObjectDoesNotExistException;
import org.mule.api.store.ObjectStore;
import org.mule.api.store.ObjectStoreException;

public class ObjectStorePartition<T extends Serializable> implements ObjectStore<T> {

    private final String partitionName;
    private final Map<Serializable, T> entries = new ConcurrentHashMap<Serializable, T>();

    public ObjectStorePartition(String partitionName) {
        this.partitionName = partitionName;
    }

    @Override
    public void store(Serializable key, T value) throws ObjectStoreException {
        entries.put(key, value);
    }

    @Override
    public T retrieve(Serializable key) throws ObjectStoreException {
        T value = entries.get(key);
        if (value == null) {
            throw new ObjectDoesNotExistException("No entry under " + key + " in " + partitionName);
        }
        return value;
    }

    @Override
    public T remove(Serializable key) throws ObjectStoreException {
        T value = entries.remove(key);
        if (value == null) {
            throw new ObjectDoesNotExistException("No entry under " + key + " in " + partitionName);
        }
        return value;
    }

    public List<Serializable> allKeys() throws ObjectStoreException {
        return new ArrayList<Serializable>(entries.keySet());
    }
}
