/* Stand-in for the ESB host module API (not available here): marks a field filled from the OAuth token response by an expression. */
package org.mule.api.annotations.oauth;

public @interface OAuthCallbackParameter {

    String expression();
}
