package org.mule.devkit.api.extension.metadata;

import java.util.LinkedHashSet;
import java.util.List;
import java.util.Set;

import org.mule.common.metadata.DefaultMetaDataKey;
import org.mule.common.metadata.MetaDataKey;
import org.mule.runtime.api.metadata.MetadataKey;

/**
 * Turns the keys a migrated metadata category lists into the keys an extension resolver returns.
 */
public class MetadataKeysAdapter {

    /**
     * One key per given key, in order, with its id; the display name is kept where the key has one.
     */
    public Set<MetadataKey> asKeySet(List<MetaDataKey> keys) {
        Set<MetadataKey> keySet = new LinkedHashSet<MetadataKey>();
        for (MetaDataKey key : keys) {
            String displayName = key instanceof DefaultMetaDataKey ? ((DefaultMetaDataKey) key).getDisplayName() : key.getId();
            keySet.add(new MetadataKey(key.getId(), displayName));
        }
        return keySet;
    }
}
