/*
 * Holds the seven settings for an NTLM connection: domain, username, password, both service URLs,
 * company name and a CN-check flag. Identity rests on four of them, domain, username, SOAP URL and
 * OData URL, through matching equals and hashCode; two keys differing only in password, company
 * name or the flag are equal and hash alike.
 */
package org.mule.modules.dynamicsnav.generated.connectivity;

import org.mule.devkit._3._8._1.internal.connection.management.ConnectionManagementConnectionKey;

public class ConnectionManagementNtlmDynamicsNavConnectorConnectionKey
    implements ConnectionManagementConnectionKey
{

    private String domain;
    private String username;
    private String password;
    private String soapUrl;
    private String odataUrl;
    private String companyName;
    /**
     * Boxed, so it may be null as well as true or false.
     */
    private Boolean disableCnCheck;

    public ConnectionManagementNtlmDynamicsNavConnectorConnectionKey(String domain, String username, String password, String soapUrl, String odataUrl, String companyName, Boolean disableCnCheck) {
        this.domain = domain;
        this.username = username;
        this.password = password;
        this.soapUrl = soapUrl;
        this.odataUrl = odataUrl;
        this.companyName = companyName;
        this.disableCnCheck = disableCnCheck;
    }

    public void setOdataUrl(String value) {
        this.odataUrl = value;
    }

    public String getOdataUrl() {
        return odataUrl;
    }

    /**
     * The password is stored but ignored by equals and hashCode, so replacing it leaves the key's
     * identity unchanged.
     */
    public void setPassword(String value) {
        this.password = value;
    }

    public String getPassword() {
        return password;
    }

    public void setSoapUrl(String value) {
        this.soapUrl = value;
    }

    public String getSoapUrl() {
        return soapUrl;
    }

    /**
     * Changing domain, username or either URL changes hashCode, so these must not be changed while
     * the key is held in a hash-based collection.
     */
    public void setDomain(String value) {
        this.domain = value;
    }

    public String getDomain() {
        return domain;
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

    public void setUsername(String value) {
        this.username = value;
    }

    public String getUsername() {
        return username;
    }

    @Override
    public int hashCode() {
        // Folds four hashes with multiplier 31, nulls as 0, wrapping on int overflow. Example:
        // domain and username null, soapUrl hash 1, odataUrl hash 2 gives 0, then 0, then 31*0+1 =
        // 1, then 31*1+2 = 33.
        int result = (domain!= null? domain .hashCode(): 0);
        result = 31 * result +(username!= null? username .hashCode(): 0);
        result = 31 * result +(soapUrl!= null? soapUrl .hashCode(): 0);
        result = 31 * result +(odataUrl!= null? odataUrl .hashCode(): 0);
        return result;
    }

    @Override
    public boolean equals(Object o) {
        if (this == o) {
            return true;
        }
        // A null argument fails this instanceof test, so equals(null) returns false.
        if (!(o instanceof ConnectionManagementNtlmDynamicsNavConnectorConnectionKey)) {
            return false;
        }
        ConnectionManagementNtlmDynamicsNavConnectorConnectionKey that = ((ConnectionManagementNtlmDynamicsNavConnectorConnectionKey) o);
        // Fields are compared in the same order hashCode folds them; each check treats two nulls
        // as equal and null versus non-null as unequal.
        if ((domain!= null)?(!domain .equals(that.domain)):(that.domain!= null)) {
            return false;
        }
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
