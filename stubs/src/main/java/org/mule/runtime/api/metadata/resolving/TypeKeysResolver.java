/* Stand-in for the extension SDK API (not available here): lists the metadata keys of an extension. */
package org.mule.runtime.api.metadata.resolving;

import java.util.Set;

import org.mule.runtime.api.connection.ConnectionException;
import org.mule.runtime.api.metadata.MetadataContext;
import org.mule.runtime.api.metadata.MetadataKey;
import org.mule.runtime.api.metadata.MetadataResolvingException;

public interface TypeKeysResolver {

    Set<MetadataKey> getKeys(MetadataContext context) throws MetadataResolvingException, ConnectionException;
}
