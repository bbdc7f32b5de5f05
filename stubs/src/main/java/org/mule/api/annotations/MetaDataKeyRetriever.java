/* Stand-in for the ESB host module API (not available here): marks the method that lists metadata keys. */
package org.mule.api.annotations;

public @interface MetaDataKeyRetriever {
}
