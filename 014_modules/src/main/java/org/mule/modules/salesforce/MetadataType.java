package org.mule.modules.salesforce;

/**
 * The metadata-API types, each with its class and display name.
 * The list of types comes with the metadata issue.
 */
public enum MetadataType {
    ;

    private final Class<?> metadataEntityClass;
    private final String displayName;

    MetadataType(Class<?> metadataEntityClass, String displayName) {
        this.metadataEntityClass = metadataEntityClass;
        this.displayName = displayName;
    }

    public Class<?> getMetadataEntityClass() {
        return metadataEntityClass;
    }

    public String getDisplayName() {
        return displayName;
    }
}
