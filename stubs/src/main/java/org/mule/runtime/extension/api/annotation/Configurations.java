/* Stand-in for the extension SDK API (not available here): the configuration classes of an extension. */
package org.mule.runtime.extension.api.annotation;

public @interface Configurations {

    Class<?>[] value();
}
