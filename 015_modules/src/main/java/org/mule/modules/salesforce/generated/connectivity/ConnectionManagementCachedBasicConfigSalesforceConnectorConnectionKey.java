/*
 * Identifies a cached basic-auth connection by the arguments of connect. Identity rests on
 * username alone, so two keys with the same username but a different password or URL count as the
 * same key and find the same cached connection.
 */
package org.mule.modules.salesforce.generated.connectivity;

import org.mule.devkit._3._9._8.internal.connection.management.ConnectionManagementConnectionKey;

/**
 * Key of a cached basic-auth connection: the six values that connect takes.
 */
public class ConnectionManagementCachedBasicConfigSalesforceConnectorConnectionKey
    implements ConnectionManagementConnectionKey
{

    /**
     * Only username takes part in equals and hashCode.
     */
    private String username;
    /**
     * These fields are carried only so that connect can get them back through the getters.
     */
    private String password;
    private String securityToken;
    private String url;
    private String sessionId;
    private String serviceEndpoint;

    public ConnectionManagementCachedBasicConfigSalesforceConnectorConnectionKey(String username, String password, String securityToken, String url, String sessionId, String serviceEndpoint) {
        this.username = username;
        this.password = password;
        this.securityToken = securityToken;
        this.url = url;
        this.sessionId = sessionId;
        this.serviceEndpoint = serviceEndpoint;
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

    public String getUrl() {
        return url;
    }

    public String getSessionId() {
        return sessionId;
    }

    public String getServiceEndpoint() {
        return serviceEndpoint;
    }

    @Override
    public int hashCode() {
        // A null username hashes to 0, which matches equals treating two null usernames as equal.
        return (username != null ? username.hashCode() : 0);
    }

    @Override
    public boolean equals(Object o) {
        if (this == o) {
            return true;
        }
        // Because instanceof is used, an instance of a subclass can also compare equal.
        if (!(o instanceof ConnectionManagementCachedBasicConfigSalesforceConnectorConnectionKey)) {
            return false;
        }
        ConnectionManagementCachedBasicConfigSalesforceConnectorConnectionKey that = ((ConnectionManagementCachedBasicConfigSalesforceConnectorConnectionKey) o);
        // Example: keys ("a", "p1", ...) and ("a", "p2", ...) are equal, while ("a", ...) and
        // (null, ...) are not.
        return username != null ? username.equals(that.username) : that.username == null;
    }
}
