/* Stand-in for the extension SDK API (not available here): marks a connection provider that signs in with the OAuth authorization-code grant. */
package org.mule.runtime.extension.api.annotation.connectivity.oauth;

public @interface AuthorizationCode {

    String accessTokenUrl();

    String authorizationUrl();

    String accessTokenExpr() default "";

    String expirationExpr() default "";

    String refreshTokenExpr() default "";

    String defaultScopes() default "";
}
