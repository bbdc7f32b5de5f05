/* Stand-in for the extension SDK API (not available here): the name a component is configured by. */
package org.mule.runtime.extension.api.annotation;

public @interface Alias {

    String value();
}
