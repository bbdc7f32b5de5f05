/*
 * Holds the six settings of a JWT-bearer connection as a mutable value, set through the
 * constructor or the setters. The adapter's test and connect read them back through the getters.
 * Identity rests on the consumer key alone: equals and hashCode ignore the other five fields. Keys
 * that differ only in key store, password, principal, endpoint or flag are therefore equal and
 * hash the same.
 */
package org.mule.modules.salesforce.generated.connectivity;

import org.mule.devkit._3._9._8.internal.connection.management.ConnectionManagementConnectionKey;

/**
 * Cached Connection config
 *     
 */
public class ConnectionManagementCachedConfigOauthJwtBearerSalesforceConnectorConnectionKey
    implements ConnectionManagementConnectionKey
{

    /**
     * The only field used by equals and hashCode. Changing it through setConsumerKey while the key
     * sits in a hash-based collection changes its hash code, so lookups for it would then miss.
     */
    private String consumerKey;
    private String keyStore;
    private String storePassword;
    private String principal;
    private String tokenEndpoint;
    /**
     * Primitive, so unlike the five string fields it can never be null.
     */
    private boolean disableSessionInvalidation;

    /**
     * Parameters are in the order the adapter passes them on; none is checked, so any of the
     * strings may be null.
     */
    public ConnectionManagementCachedConfigOauthJwtBearerSalesforceConnectorConnectionKey(String consumerKey, String keyStore, String storePassword, String principal, String tokenEndpoint, boolean disableSessionInvalidation) {
        this.consumerKey = consumerKey;
        this.keyStore = keyStore;
        this.storePassword = storePassword;
        this.principal = principal;
        this.tokenEndpoint = tokenEndpoint;
        this.disableSessionInvalidation = disableSessionInvalidation;
    }

    public void setStorePassword(String value) {
        this.storePassword = value;
    }

    public String getStorePassword() {
        return storePassword;
    }

    public void setPrincipal(String value) {
        this.principal = value;
    }

    public String getPrincipal() {
        return principal;
    }

    public void setTokenEndpoint(String value) {
        this.tokenEndpoint = value;
    }

    public String getTokenEndpoint() {
        return tokenEndpoint;
    }

    public void setKeyStore(String value) {
        this.keyStore = value;
    }

    public String getKeyStore() {
        return keyStore;
    }

    public void setConsumerKey(String value) {
        this.consumerKey = value;
    }

    public String getConsumerKey() {
        return consumerKey;
    }

    public void setDisableSessionInvalidation(boolean value) {
        this.disableSessionInvalidation = value;
    }

    public boolean getDisableSessionInvalidation() {
        return disableSessionInvalidation;
    }

    @Override
    public int hashCode() {
        int result;
        // A null consumer key hashes to 0; otherwise the string's hash code is used. For example,
        // every key with consumer key "abc" gets the same value whatever its other fields hold.
        result = (consumerKey!= null?consumerKey .hashCode(): 0);
        return result;
    }

    @Override
    public boolean equals(Object o) {
        if (this == o) {
            return true;
        }
        // instanceof is false for null, so equals(null) returns false.
        if (!(o instanceof ConnectionManagementCachedConfigOauthJwtBearerSalesforceConnectorConnectionKey)) {
            return false;
        }
        ConnectionManagementCachedConfigOauthJwtBearerSalesforceConnectorConnectionKey that = ((ConnectionManagementCachedConfigOauthJwtBearerSalesforceConnectorConnectionKey) o);
        // Null-safe check: two null consumer keys match, null against non-null does not, otherwise
        // String.equals decides. For example, ("abc", store A) and ("abc", store B) are equal.
        if (consumerKey!= null?(!consumerKey .equals(that.consumerKey)):(that.consumerKey!= null)) {
            return false;
        }
        return true;
    }

}
