/* Stand-in for the extension SDK API (not available here): a type described by metadata. */
package org.mule.metadata.api.model;

public interface MetadataType {
}
