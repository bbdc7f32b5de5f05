/* Stand-in for the ESB host module API (not available here): marks a field sent along with the OAuth authorization request. */
package org.mule.api.annotations.oauth;

public @interface OAuthAuthorizationParameter {
}
