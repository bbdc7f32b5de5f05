/*
 * Holds what a login returned, filled through setters. Only the access token and the instance URL
 * can be read back; the id, issue time, signature and token type are stored as they are given.
 */
package org.mule.modules.salesforce.config.login;

import java.util.Date;

/**
 * What the token endpoint granted: the access token and the instance it is valid for.
 */
public class AuthenticationContext {

    private String id;
    private String accessToken;
    /**
     * The base URL that the access token is valid against.
     */
    private String instanceUrl;
    private Date issuedAt;
    private String signature;
    private String tokenType;

    public void setId(String id) {
        this.id = id;
    }

    public String getAccessToken() {
        return accessToken;
    }

    public void setAccessToken(String accessToken) {
        this.accessToken = accessToken;
    }

    public String getInstanceUrl() {
        return instanceUrl;
    }

    public void setInstanceUrl(String instanceUrl) {
        this.instanceUrl = instanceUrl;
    }

    public void setIssuedAt(Date issuedAt) {
        this.issuedAt = issuedAt;
    }

    public void setSignature(String signature) {
        this.signature = signature;
    }

    public void setTokenType(String tokenType) {
        this.tokenType = tokenType;
    }
}
