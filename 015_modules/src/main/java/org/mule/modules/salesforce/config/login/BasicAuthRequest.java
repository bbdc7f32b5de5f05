/*
 * Holds the five inputs of an OAuth username-password token request with no checks: every value,
 * null included, is kept as set and returned as it is.
 */
package org.mule.modules.salesforce.config.login;

/**
 * The values of an OAuth username-password grant and the token endpoint they go to.
 */
public class BasicAuthRequest {

    private String clientId;
    private String clientSecret;
    /**
     * The token endpoint the other four values are posted to.
     */
    private String url;
    private String username;
    /**
     * Stored together with the other credentials, with no change made to it.
     */
    private String password;

    public String getClientId() {
        return clientId;
    }

    public void setClientId(String clientId) {
        this.clientId = clientId;
    }

    public String getClientSecret() {
        return clientSecret;
    }

    public void setClientSecret(String clientSecret) {
        this.clientSecret = clientSecret;
    }

    public String getUrl() {
        return url;
    }

    public void setUrl(String url) {
        this.url = url;
    }

    public String getUsername() {
        return username;
    }

    public void setUsername(String username) {
        this.username = username;
    }

    public String getPassword() {
        return password;
    }

    public void setPassword(String password) {
        this.password = password;
    }
}
