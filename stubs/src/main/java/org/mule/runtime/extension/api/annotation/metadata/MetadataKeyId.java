/* Stand-in for the extension SDK API (not available here): marks the parameter holding the metadata key. */
package org.mule.runtime.extension.api.annotation.metadata;

public @interface MetadataKeyId {
}
