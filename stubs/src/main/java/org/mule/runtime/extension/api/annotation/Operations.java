/* Stand-in for the extension SDK API (not available here): the classes holding the operations of an extension. */
package org.mule.runtime.extension.api.annotation;

public @interface Operations {

    Class<?>[] value();
}
