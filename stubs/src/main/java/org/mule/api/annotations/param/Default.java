/* Stand-in for the ESB host module API (not available here): the default value of an optional parameter. */
package org.mule.api.annotations.param;

public @interface Default {

    String value();
}
