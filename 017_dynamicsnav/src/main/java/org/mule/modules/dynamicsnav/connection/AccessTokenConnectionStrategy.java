package org.mule.modules.dynamicsnav.connection;

import org.apache.http.auth.UsernamePasswordCredentials;
import org.apache.http.client.config.AuthSchemes;
import org.mule.api.ConnectionException;

/**
 * Signs in with a user name and its web-service access key, sent as HTTP Basic credentials.
 */
public class AccessTokenConnectionStrategy extends ConnectionStrategy {

    public void connect(String username, String accessToken, String soapUrl, String odataUrl, String companyName, Boolean disableCnCheck)
        throws ConnectionException
    {
        connect(username, new UsernamePasswordCredentials(username, accessToken), AuthSchemes.BASIC, soapUrl, odataUrl, companyName, disableCnCheck);
    }
}
