/* Stand-in for the ESB host API (not available here): a named partition of the host's object store, kept in
 * memory and, when given a file, written to that file on every change and read back from it when created. */
package org.mule.util.store;

import java.io.File;
import java.io.IOException;
import java.io.ObjectInputStream;
import java.io.ObjectOutputStream;
import java.io.Serializable;
import java.io.UncheckedIOException;
import java.nio.file.Files;
import java.nio.file.StandardCopyOption;
import java.util.ArrayList;
import java.util.HashMap;
import java.util.List;
import java.util.Map;
import java.util.concurrent.ConcurrentHashMap;

import org.mule.api.store.ObjectDoesNotExistException;
import org.mule.api.store.ObjectStore;
import org.mule.api.store.ObjectStoreException;

public class ObjectStorePartition<T extends Serializable> implements ObjectStore<T> {

    private final String partitionName;
    private final Map<Serializable, T> entries = new ConcurrentHashMap<Serializable, T>();
    private final File file;

    public ObjectStorePartition(String partitionName) {
        this(partitionName, null);
    }

    /** A partition persisted in the file (none: in memory only). */
    public ObjectStorePartition(String partitionName, File file) {
        this.partitionName = partitionName;
        this.file = file;
        if (file != null && file.exists()) {
            try (ObjectInputStream in = new ObjectInputStream(Files.newInputStream(file.toPath()))) {
                entries.putAll((Map<Serializable, T>) in.readObject());
            } catch (IOException e) {
                throw new UncheckedIOException("Unable to read the object store " + file, e);
            } catch (ClassNotFoundException e) {
                throw new IllegalStateException("Unable to read the object store " + file, e);
            }
        }
    }

    @Override
    public synchronized void store(Serializable key, T value) throws ObjectStoreException {
        entries.put(key, value);
        save();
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
    public synchronized T remove(Serializable key) throws ObjectStoreException {
        T value = entries.remove(key);
        if (value == null) {
            throw new ObjectDoesNotExistException("No entry under " + key + " in " + partitionName);
        }
        save();
        return value;
    }

    public List<Serializable> allKeys() throws ObjectStoreException {
        return new ArrayList<Serializable>(entries.keySet());
    }

    private void save() throws ObjectStoreException {
        if (file == null) {
            return;
        }
        try {
            File temp = new File(file.getPath() + ".tmp");
            try (ObjectOutputStream out = new ObjectOutputStream(Files.newOutputStream(temp.toPath()))) {
                out.writeObject(new HashMap<Serializable, T>(entries));
            }
            Files.move(temp.toPath(), file.toPath(), StandardCopyOption.REPLACE_EXISTING, StandardCopyOption.ATOMIC_MOVE);
        } catch (IOException e) {
            throw new ObjectStoreException("Unable to write the object store " + file, e);
        }
    }
}
