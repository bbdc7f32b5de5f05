/*
 * Holds the six settings for an access-token connection, which the adapter unpacks into connect.
 * Identity rests on only three of them: equals and hashCode compare username, SOAP URL and OData
 * URL, so keys that differ only in access token, company name or the CN-check flag count as the
 * same key.
 */
package org.mule.modules.dynamicsnav.generated.connectivity;

import org.mule.devkit._3._8._1.internal.connection.management.ConnectionManagementConnectionKey;

public class ConnectionManagementAccess_tokenDynamicsNavConnectorConnectionKey
    implements ConnectionManagementConnectionKey
{

    private String username;
    private String accessToken;
    private String soapUrl;
    private String odataUrl;
    private String companyName;
    /**
     * Boxed, so besides true and false it may hold null; it is handed to connect as is.
     */
    private Boolean disableCnCheck;

    public ConnectionManagementAccess_tokenDynamicsNavConnectorConnectionKey(String username, String accessToken, String soapUrl, String odataUrl, String companyName, Boolean disableCnCheck) {
        this.username = username;
        this.accessToken = accessToken;
        this.soapUrl = soapUrl;
        this.odataUrl = odataUrl;
        this.companyName = companyName;
        this.disableCnCheck = disableCnCheck;
    }

    /**
     * Changing username, soapUrl or odataUrl alters hashCode, so these fields must stay fixed
     * while the key sits in a hash-based collection.
     */
    public void setOdataUrl(String value) {
        this.odataUrl = value;
    }

    public String getOdataUrl() {
        return odataUrl;
    }

    public void setSoapUrl(String value) {
        this.soapUrl = value;
    }

    public String getSoapUrl() {
        return soapUrl;
    }

    public void setCompanyName(String value) {
        this.companyName = value;
    }

    public String getCompanyName() {
        return companyName;
    }

    public void setDisableCnCheck(Boolean value) {
        this.disableCnCheck = value;
    }

    public Boolean getDisableCnCheck() {
        return disableCnCheck;
    }

    public void setAccessToken(String value) {
        this.accessToken = value;
    }

    public String getAccessToken() {
        return accessToken;
    }

    public void setUsername(String value) {
        this.username = value;
    }

    public String getUsername() {
        return username;
    }

    @Override
    public int hashCode() {
        // Nulls count as 0 and the hashes fold with multiplier 31, giving
        // 31*(31*h(username)+h(soapUrl))+h(odataUrl) in wrapping int arithmetic; with all three
        // null the result is 0.
        int result = (username!= null? username .hashCode(): 0);
        result = 31 * result +(soapUrl!= null? soapUrl .hashCode(): 0);
        result = 31 * result +(odataUrl!= null? odataUrl .hashCode(): 0);
        return result;
    }

    @Override
    public boolean equals(Object o) {
        if (this == o) {
            return true;
        }
        // instanceof is false for null, so equals(null) returns false here.
        if (!(o instanceof ConnectionManagementAccess_tokenDynamicsNavConnectorConnectionKey)) {
            return false;
        }
        ConnectionManagementAccess_tokenDynamicsNavConnectorConnectionKey that = ((ConnectionManagementAccess_tokenDynamicsNavConnectorConnectionKey) o);
        // Each check treats two nulls as equal and null against non-null as different.
        if ((username!= null)?(!username .equals(that.username)):(that.username!= null)) {
            return false;
        }
        if ((soapUrl!= null)?(!soapUrl .equals(that.soapUrl)):(that.soapUrl!= null)) {
            return false;
        }
        if ((odataUrl!= null)?(!odataUrl .equals(that.odataUrl)):(that.odataUrl!= null)) {
            return false;
        }
        return true;
    }

}
