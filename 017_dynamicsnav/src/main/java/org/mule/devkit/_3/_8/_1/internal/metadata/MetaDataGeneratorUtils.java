package org.mule.devkit._3._8._1.internal.metadata;

import java.util.ArrayList;
import java.util.List;
import org.mule.common.metadata.DefaultMetaData;
import org.mule.common.metadata.DefaultMetaDataKey;
import org.mule.common.metadata.MetaData;
import org.mule.common.metadata.MetaDataKey;
import org.mule.common.metadata.MetaDataModel;
import org.mule.devkit._3._8._1.api.metadata.ComposedMetaDataKey;

/**
 * Helpers of the connection managers and processors for metadata keys and results.
 */
public final class MetaDataGeneratorUtils {

    private MetaDataGeneratorUtils() {
    }

    /** Sets the category on each key (keys of other kinds are left as they are). */
    public static List<MetaDataKey> fillCategory(List<MetaDataKey> keys, String category) {
        for (MetaDataKey key : keys) {
            if (key instanceof DefaultMetaDataKey) {
                ((DefaultMetaDataKey) key).setCategory(category);
            }
        }
        return keys;
    }

    /** Flattens composed keys into simple keys whose ids are the level ids joined by the separator. */
    public static List<MetaDataKey> toSimpleKeyWithCategory(List<ComposedMetaDataKey> keys, String separator, String category) {
        List<MetaDataKey> simple = new ArrayList<MetaDataKey>();
        for (ComposedMetaDataKey key : keys) {
            DefaultMetaDataKey simpleKey = new DefaultMetaDataKey(String.join(separator, key.getLevelIds()), key.getDisplayName());
            simpleKey.setCategory(category);
            simple.add(simpleKey);
        }
        return simple;
    }

    public static String getMetaDataException(MetaDataKey key) {
        return "There was an error retrieving metadata from key: " + key.getId()
                + " after acquiring connection, for more detailed information please read the provided stacktrace";
    }

    /** Metadata of the wrapped model, in place of the original one's model. */
    public static MetaData extractPropertiesToMetaData(MetaDataModel wrapped, MetaData original) {
        return new DefaultMetaData(wrapped);
    }
}
