package org.mule.modules.dynamicsnav.connection;

import org.mule.api.ConnectionException;

/**
 * Signs in with NTLM (domain, user, password).
 */
public class NtlmConnectionStrategy extends ConnectionStrategy {

    public void connect(String domain, String username, String password, String soapUrl, String odataUrl, String companyName, Boolean disableCnCheck)
        throws ConnectionException
    {
        throw new UnsupportedOperationException("connect");
    }
}
