/* Stand-in for the ESB host API (not available here): marks what can be attached to a metadata key. */
package org.mule.common.metadata.key.property;

public interface MetaDataKeyProperty {
}
