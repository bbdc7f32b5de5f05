/*
 * Identifies a cached OAuth username-password connection by the arguments of connect. Only
 * username decides equals and hashCode, so keys with the same username but a different consumer
 * key, secret, token endpoint or invalidation flag count as the same key and share one cached
 * connection.
 */
package org.mule.modules.salesforce.generated.connectivity;

import org.mule.devkit._3._9._8.internal.connection.management.ConnectionManagementConnectionKey;

/**
 * Key of a cached OAuth username-password connection: the seven values that connect takes.
 */
public class ConnectionManagementCachedConfigOauthUserPassSalesforceConnectorConnectionKey
    implements ConnectionManagementConnectionKey
{

    /**
     * Only username takes part in equals and hashCode.
     */
    private String consumerKey;
    /**
     * Apart from username, these fields are carried only so that connect can read them back
     * through the getters.
     */
    private String consumerSecret;
    private String username;
    private String password;
    private String securityToken;
    private String tokenEndpoint;
    /**
     * Held as a primitive boolean, so its value is never null and defaults to false.
     */
    private boolean disableSessionInvalidation;

    public ConnectionManagementCachedConfigOauthUserPassSalesforceConnectorConnectionKey(String consumerKey, String consumerSecret, String username, String password, String securityToken, String tokenEndpoint, boolean disableSessionInvalidation) {
        this.consumerKey = consumerKey;
        this.consumerSecret = consumerSecret;
        this.username = username;
        this.password = password;
        this.securityToken = securityToken;
        this.tokenEndpoint = tokenEndpoint;
        this.disableSessionInvalidation = disableSessionInvalidation;
    }

    public String getConsumerKey() {
        return consumerKey;
    }

    public String getConsumerSecret() {
        return consumerSecret;
    }

    public String getUsername() {
        return username;
    }

    public String getPassword() {
        return password;
    }

    public String getSecurityToken() {
        return securityToken;
    }

    public String getTokenEndpoint() {
        return tokenEndpoint;
    }

    public boolean getDisableSessionInvalidation() {
        return disableSessionInvalidation;
    }

    @Override
    public int hashCode() {
        // A null username hashes to 0, which stays consistent with equals below.
        return (username != null ? username.hashCode() : 0);
    }

    @Override
    public boolean equals(Object o) {
        if (this == o) {
            return true;
        }
        if (!(o instanceof ConnectionManagementCachedConfigOauthUserPassSalesforceConnectorConnectionKey)) {
            return false;
        }
        ConnectionManagementCachedConfigOauthUserPassSalesforceConnectorConnectionKey that = ((ConnectionManagementCachedConfigOauthUserPassSalesforceConnectorConnectionKey) o);
        // Example: keys for user "a" with token endpoints E1 and E2 are equal, while "a" and a
        // null username are not.
        return username != null ? username.equals(that.username) : that.username == null;
    }
}
