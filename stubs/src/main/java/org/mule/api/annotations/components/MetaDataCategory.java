/* Stand-in for the ESB host module API (not available here): marks a class that retrieves metadata keys and types. */
package org.mule.api.annotations.components;

public @interface MetaDataCategory {
}
