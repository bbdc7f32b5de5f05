/* Stand-in for the ESB host API (not available here): a named field of a structured model. */
package org.mule.common.metadata;

public class MetaDataField {

    private final String name;
    private final MetaDataModel metaDataModel;

    public MetaDataField(String name, MetaDataModel metaDataModel) {
        this.name = name;
        this.metaDataModel = metaDataModel;
    }

    public String getName() {
        return name;
    }

    public MetaDataModel getMetaDataModel() {
        return metaDataModel;
    }

    @Override
    public String toString() {
        return name + ": " + metaDataModel;
    }
}
