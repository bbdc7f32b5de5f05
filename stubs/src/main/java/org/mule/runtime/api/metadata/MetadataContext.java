/* Stand-in for the extension SDK API (not available here): what a metadata resolver is given: the extension's connection or config. */
package org.mule.runtime.api.metadata;

import java.util.Optional;

public interface MetadataContext {

    <C> Optional<C> getConnection();

    <C> C getConfig();
}
