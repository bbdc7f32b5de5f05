/*
 * Builds Mule metadata for Salesforce metadata-API entity types taken from the MetadataType enum.
 * getMetadataKeys makes one key for each enum constant whose entity class is a Metadata subtype.
 * getMetaData and getOutputMetaData turn such a key back into a field map by introspecting that
 * class as a POJO. Both builders do the same steps, so the input and output metadata for a key are
 * the same.
 */
package org.mule.modules.salesforce.category;

import com.sforce.soap.metadata.Metadata;

import java.util.ArrayList;
import java.util.List;

import javax.inject.Inject;

import org.jetbrains.annotations.NotNull;
import org.mule.common.metadata.DefaultDefinedMapMetaDataModel;
import org.mule.common.metadata.DefaultMetaData;
import org.mule.common.metadata.DefaultMetaDataKey;
import org.mule.common.metadata.MetaData;
import org.mule.common.metadata.MetaDataKey;
import org.mule.common.metadata.PojoMetaDataModel;
import org.mule.common.metadata.builder.DefaultMetaDataBuilder;
import org.mule.common.metadata.builder.PojoMetaDataBuilder;
import org.mule.modules.salesforce.MetadataType;
import org.mule.modules.salesforce.SalesforceConnector;

public class MetadataCategory {

    /**
     * Supplied either by injection or through setConnector; getConnector returns whatever was last
     * set.
     */
    @Inject
    private SalesforceConnector connector;

    @NotNull
    public List<MetaDataKey> getMetadataKeys() {

        List<MetaDataKey> result = new ArrayList<>();
        for (MetadataType metadataEntity : MetadataType.values()) {
            // Constants whose entity class does not extend Metadata are skipped, so the list can
            // be empty but is never null.
            if (Metadata.class.isAssignableFrom(metadataEntity.getMetadataEntityClass())) {
                // Example: a constant FOO whose display name is "Foo" gets id "FOO" and label "Foo
                // (FOO)".
                String displayName = metadataEntity.getDisplayName() + " (" + metadataEntity.name() + ")";
                String metadataKeyId = metadataEntity.name();
                DefaultMetaDataKey key = new DefaultMetaDataKey(metadataKeyId, displayName);
                result.add(key);
            }
        }
        return result;
    }

    public MetaData getOutputMetaData(@NotNull MetaDataKey key) {
        DefaultMetaDataBuilder dataBuilder = new DefaultMetaDataBuilder();

        String keyId = key.getId();
        // Takes the text after the last dot. Ids from getMetadataKeys have no dot, so lastIndexOf
        // gives -1, +1 gives 0, and the whole id is used. An id that matches no enum constant
        // makes valueOf throw IllegalArgumentException.
        String metadataTypeName = keyId.substring(keyId.lastIndexOf(".")+1);
        PojoMetaDataBuilder<?> dynamicObject = dataBuilder.createPojo(MetadataType.valueOf(metadataTypeName).getMetadataEntityClass());
        // The POJO model is built only for its fields, which are rewrapped as a defined-map model
        // so the payload is described as a map of fields.
        DefaultDefinedMapMetaDataModel payload = new DefaultDefinedMapMetaDataModel(((PojoMetaDataModel) dynamicObject.build()).getFields());

        return new DefaultMetaData(payload);
    }

    public MetaData getMetaData(@NotNull MetaDataKey key) {
        String keyId = key.getId();
        String metadataTypeName = keyId.substring(keyId.lastIndexOf(".")+1);
        PojoMetaDataBuilder<?> dynamicObject = new DefaultMetaDataBuilder().createPojo(MetadataType.valueOf(metadataTypeName).getMetadataEntityClass());
        DefaultDefinedMapMetaDataModel payload = new DefaultDefinedMapMetaDataModel(((PojoMetaDataModel) dynamicObject.build()).getFields());
        return new DefaultMetaData(payload);
    }

    @NotNull
    public SalesforceConnector getConnector() {
        return connector;
    }

    public void setConnector(SalesforceConnector connector) {
        this.connector = connector;
    }
}
