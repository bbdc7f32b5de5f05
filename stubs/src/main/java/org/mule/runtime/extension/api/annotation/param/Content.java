/* Stand-in for the extension SDK API (not available here): marks the parameter holding the main content, the payload by default. */
package org.mule.runtime.extension.api.annotation.param;

public @interface Content {
}
