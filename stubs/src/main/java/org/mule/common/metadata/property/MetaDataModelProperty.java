/* Stand-in for the ESB host API (not available here): marks what can be attached to a metadata model. */
package org.mule.common.metadata.property;

public interface MetaDataModelProperty {
}
