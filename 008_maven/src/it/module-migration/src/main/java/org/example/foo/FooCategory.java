package org.example.foo;

import java.util.Arrays;
import java.util.List;

import javax.inject.Inject;

import org.mule.api.annotations.MetaDataKeyRetriever;
import org.mule.api.annotations.MetaDataRetriever;
import org.mule.api.annotations.components.MetaDataCategory;
import org.mule.common.metadata.DefaultMetaData;
import org.mule.common.metadata.DefaultMetaDataKey;
import org.mule.common.metadata.MetaData;
import org.mule.common.metadata.MetaDataKey;
import org.mule.common.metadata.builder.DefaultMetaDataBuilder;

/**
 * The entity types of the Foo service.
 */
@MetaDataCategory
public class FooCategory {

    @Inject
    private FooConnector connector;

    /**
     * Lists the entity types.
     *
     * @return one key per type
     */
    @MetaDataKeyRetriever
    public List<MetaDataKey> getEntities() throws Exception {
        return Arrays.<MetaDataKey>asList(new DefaultMetaDataKey("USER", "User"));
    }

    /**
     * Describes an entity type.
     *
     * @param key the type
     * @return its fields
     */
    @MetaDataRetriever
    public MetaData describeEntity(MetaDataKey key) throws Exception {
        DefaultMetaDataBuilder builder = new DefaultMetaDataBuilder();
        builder.createDynamicObject(key.getId());
        return new DefaultMetaData(builder.build());
    }

    public void setConnector(FooConnector connector) {
        this.connector = connector;
    }
}
