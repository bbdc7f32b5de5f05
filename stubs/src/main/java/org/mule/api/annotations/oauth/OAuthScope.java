/* Stand-in for the ESB host module API (not available here): marks the field that holds the OAuth scopes asked for. */
package org.mule.api.annotations.oauth;

public @interface OAuthScope {
}
