/* Stand-in for the extension SDK API (not available here): the name a parameter is shown with. */
package org.mule.runtime.extension.api.annotation.param.display;

public @interface DisplayName {

    String value();
}
