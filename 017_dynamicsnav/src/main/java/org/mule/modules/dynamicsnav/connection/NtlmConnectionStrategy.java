/*
 * Connects with Windows NTLM credentials by passing them, with the NTLM scheme, to the shared
 * connect.
 */
package org.mule.modules.dynamicsnav.connection;

import org.apache.http.auth.NTCredentials;
import org.apache.http.client.config.AuthSchemes;
import org.mule.api.ConnectionException;

/**
 * Signs in with NTLM: Windows domain (optional), user and password.
 */
public class NtlmConnectionStrategy extends ConnectionStrategy {

    public void connect(String domain, String username, String password, String soapUrl, String odataUrl, String companyName, Boolean disableCnCheck)
        throws ConnectionException
    {
        // No workstation is given, and a null domain is passed through as is.
        connect(username, new NTCredentials(username, password, null, domain), AuthSchemes.NTLM, soapUrl, odataUrl, companyName, disableCnCheck);
    }
}
