/* Stand-in for the extension SDK API (not available here): the connection providers of an extension. */
package org.mule.runtime.extension.api.annotation.connectivity;

public @interface ConnectionProviders {

    Class<?>[] value();
}
