/* Stand-in for the ESB host module API (not available here): marks an optional parameter. */
package org.mule.api.annotations.param;

public @interface Optional {
}
