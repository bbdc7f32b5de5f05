/* Stand-in for the ESB host module API (not available here): the name a parameter is shown with. */
package org.mule.api.annotations.display;

public @interface FriendlyName {

    String value();
}
