/* Stand-in for the ESB host module API (not available here): marks the method that describes the output of a metadata key. */
package org.mule.api.annotations;

public @interface MetaDataOutputRetriever {
}
