/* Stand-in for the extension SDK API (not available here): marks a field as a parameter. */
package org.mule.runtime.extension.api.annotation.param;

public @interface Parameter {
}
