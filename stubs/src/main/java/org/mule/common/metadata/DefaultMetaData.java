/* Stand-in for the ESB host API (not available here): plain metadata. */
package org.mule.common.metadata;

public class DefaultMetaData implements MetaData {

    private final MetaDataModel payload;

    public DefaultMetaData(MetaDataModel payload) {
        this.payload = payload;
    }

    @Override
    public MetaDataModel getPayload() {
        return payload;
    }

    @Override
    public String toString() {
        return String.valueOf(payload);
    }
}
