package org.mule.modules.dynamicsnav.connection;

import org.mule.api.ConnectionException;

/**
 * Signs in with a user name and web-service access key.
 */
public class AccessTokenConnectionStrategy extends ConnectionStrategy {

    public void connect(String username, String accessToken, String soapUrl, String odataUrl, String companyName, Boolean disableCnCheck)
        throws ConnectionException
    {
        throw new UnsupportedOperationException("connect");
    }
}
