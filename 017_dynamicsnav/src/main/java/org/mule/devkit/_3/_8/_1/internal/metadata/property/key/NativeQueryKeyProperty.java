package org.mule.devkit._3._8._1.internal.metadata.property.key;

import org.mule.common.metadata.key.property.MetaDataKeyProperty;

/**
 * Marks a metadata key asked for a native (not DSQL) query.
 */
public class NativeQueryKeyProperty implements MetaDataKeyProperty {
}
