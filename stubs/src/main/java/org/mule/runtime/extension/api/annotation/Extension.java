/* Stand-in for the extension SDK API (not available here): marks the class of an extension. */
package org.mule.runtime.extension.api.annotation;

public @interface Extension {

    String name();
}
