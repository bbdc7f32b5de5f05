/* Stand-in for the extension SDK API (not available here): resolves the input type of an operation for a key. */
package org.mule.runtime.api.metadata.resolving;

import org.mule.metadata.api.model.MetadataType;
import org.mule.runtime.api.connection.ConnectionException;
import org.mule.runtime.api.metadata.MetadataContext;
import org.mule.runtime.api.metadata.MetadataResolvingException;

public interface InputTypeResolver<T> {

    MetadataType getInputMetadata(MetadataContext context, T key) throws MetadataResolvingException, ConnectionException;
}
