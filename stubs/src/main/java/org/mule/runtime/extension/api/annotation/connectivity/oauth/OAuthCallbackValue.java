/* Stand-in for the extension SDK API (not available here): marks a field filled from the OAuth token response. */
package org.mule.runtime.extension.api.annotation.connectivity.oauth;

public @interface OAuthCallbackValue {

    String expression();
}
