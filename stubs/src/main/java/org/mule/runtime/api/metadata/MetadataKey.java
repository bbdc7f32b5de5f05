/* Stand-in for the extension SDK API (not available here): a key of a metadata type: an id with a display name. */
package org.mule.runtime.api.metadata;

public class MetadataKey {

    private final String id;
    private final String displayName;

    public MetadataKey(String id, String displayName) {
        this.id = id;
        this.displayName = displayName;
    }

    public String getId() {
        return id;
    }

    public String getDisplayName() {
        return displayName;
    }
}
