/*
 * Rebuilds a composed key from a flat key id by splitting that id at the separator.
 */
package org.mule.devkit._3._8._1.internal.metadata;

import java.util.Arrays;
import java.util.List;
import java.util.regex.Pattern;
import org.mule.common.metadata.MetaDataKey;
import org.mule.devkit._3._8._1.api.metadata.ComposedMetaDataKey;

/**
 * Turns a flattened key back into a composed one (the inverse of
 * MetaDataGeneratorUtils.toSimpleKeyWithCategory).
 */
public final class InternalComposedMetaDataKeyBuilder {

    private InternalComposedMetaDataKeyBuilder() {
    }

    public static ComposedMetaDataKey fromSimpleKey(MetaDataKey simpleKey, String separator) {
        // Pattern.quote is needed because "|" is a regex metacharacter. A limit of -1 keeps
        // trailing empty ids, so "Svc||" gives ["Svc", ""].
        List<String> ids = Arrays.asList(simpleKey.getId().split(Pattern.quote(separator), -1));
        // The ids also serve as the labels, since the flat id does not carry the labels.
        ComposedMetaDataKey key = new ComposedMetaDataKey(ids, ids);
        key.setCategory(simpleKey.getCategory());
        return key;
    }
}
