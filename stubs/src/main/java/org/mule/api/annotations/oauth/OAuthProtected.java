/* Stand-in for the ESB host module API (not available here): marks a processor that needs the OAuth access token. */
package org.mule.api.annotations.oauth;

public @interface OAuthProtected {
}
