/* Stand-in for the extension SDK API (not available here): the message sources of an extension. */
package org.mule.runtime.extension.api.annotation;

public @interface Sources {

    Class<?>[] value();
}
