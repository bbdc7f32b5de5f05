/*
 * An OAuth 2 configuration, which ComponentManagerImpl lists among its oauth2Components. It has a
 * configurable API version, a consumer key and an optional scope defaulting to read. It also has
 * an access-token field, an instance URL taken from the authorization callback, and a
 * post-authorization method that combines the API version and instance URL into client.
 */
package org.example.oauth;

import org.mule.api.annotations.Configurable;
import org.mule.api.annotations.oauth.OAuth2;
import org.mule.api.annotations.oauth.OAuthAccessToken;
import org.mule.api.annotations.oauth.OAuthCallbackParameter;
import org.mule.api.annotations.oauth.OAuthConsumerKey;
import org.mule.api.annotations.oauth.OAuthPostAuthorization;
import org.mule.api.annotations.oauth.OAuthScope;
import org.mule.api.annotations.param.Default;
import org.mule.api.annotations.param.Optional;

/**
 * The refresh-token pattern's single group captures the text between the quotes after
 * "refresh_token":, stopping at the first closing quote.
 */
@OAuth2(accessTokenUrl = "https://auth.example.org/token", authorizationUrl = "https://auth.example.org/authorize",
        refreshTokenRegex = "\"refresh_token\":\"([^&]+?)\"")
public class OAuthConfig {

    @Configurable
    private String apiVersion;

    private Object client;

    @OAuthAccessToken
    private String accessToken;

    @Configurable
    @OAuthConsumerKey
    private String consumerKey;

    @Configurable
    @OAuthScope
    @Optional
    @Default("read")
    private String scope;

    /**
     * ComponentImpl.getCallbackParameters lists this field, and FieldImpl.getExpression returns
     * this expression for it.
     */
    @OAuthCallbackParameter(expression = "#[json:instance_url]")
    private String instanceUrl;

    @OAuthPostAuthorization
    public void postAuthorize() {
        // Plain string concatenation: apiVersion "v2" and instanceUrl "i" give "v2i", and a null
        // part appears as "null".
        client = apiVersion + instanceUrl;
    }

    public void setApiVersion(String apiVersion) {
        this.apiVersion = apiVersion;
    }

    public String getAccessToken() {
        return accessToken;
    }

    public void setAccessToken(String accessToken) {
        this.accessToken = accessToken;
    }

    public void setConsumerKey(String consumerKey) {
        this.consumerKey = consumerKey;
    }

    public void setScope(String scope) {
        this.scope = scope;
    }

    public void setInstanceUrl(String instanceUrl) {
        this.instanceUrl = instanceUrl;
    }
}
