/* Stand-in for the ESB host API (not available here): the host's object store manager. It hands out one partition
 * per name; persistent partitions are kept in files under a directory, so they survive a restart. */
package org.mule.util.store;

import java.io.File;
import java.io.Serializable;
import java.util.Map;
import java.util.concurrent.ConcurrentHashMap;

import org.mule.api.store.ObjectStore;
import org.mule.api.store.ObjectStoreManager;

public class FileObjectStoreManager implements ObjectStoreManager {

    private final File directory;
    private final Map<String, ObjectStorePartition<Serializable>> stores = new ConcurrentHashMap<String, ObjectStorePartition<Serializable>>();

    public FileObjectStoreManager(File directory) {
        this.directory = directory;
        directory.mkdirs();
    }

    @Override
    public <T extends ObjectStore<? extends Serializable>> T getObjectStore(String name, boolean persistent) {
        return (T) stores.computeIfAbsent(name,
                partition -> new ObjectStorePartition<Serializable>(partition, persistent ? new File(directory, partition + ".store") : null));
    }
}
