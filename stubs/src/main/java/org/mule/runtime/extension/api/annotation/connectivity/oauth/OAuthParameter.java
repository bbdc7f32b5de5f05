/* Stand-in for the extension SDK API (not available here): marks a field sent with the OAuth authorization request. */
package org.mule.runtime.extension.api.annotation.connectivity.oauth;

public @interface OAuthParameter {
}
