package org.mule.devkit.api.extension.metadata;

import java.util.LinkedHashSet;
import java.util.List;
import java.util.Set;

import org.mule.common.metadata.MetaDataKey;
import org.mule.runtime.api.metadata.MetadataKey;

/**
 * Turns the keys a migrated metadata category lists into the keys an extension resolver returns.
 */
public class MetadataKeysAdapter {

    /**
     * One key per given key, in order, with its id and display name.
     */
    public Set<MetadataKey> asKeySet(List<MetaDataKey> keys) {
        Set<MetadataKey> keySet = new LinkedHashSet<MetadataKey>();
        for (MetaDataKey key : keys) {
            keySet.add(new MetadataKey(key.getId(), key.getDisplayName()));
        }
        return keySet;
    }
}
