/* Stand-in for the ESB host module API (not available here): marks a module that signs in with OAuth 2. */
package org.mule.api.annotations.oauth;

public @interface OAuth2 {

    String accessTokenUrl();

    String authorizationUrl();

    String accessTokenRegex() default "";

    String expirationRegex() default "";

    String refreshTokenRegex() default "";
}
