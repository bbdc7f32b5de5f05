/* Stand-in for the extension SDK API (not available here): marks the parameter or field given the connection. */
package org.mule.runtime.extension.api.annotation.param;

public @interface Connection {
}
