/* Stand-in for the ESB host module API (not available here): marks the method called once an OAuth authorization has completed. */
package org.mule.api.annotations.oauth;

public @interface OAuthPostAuthorization {
}
