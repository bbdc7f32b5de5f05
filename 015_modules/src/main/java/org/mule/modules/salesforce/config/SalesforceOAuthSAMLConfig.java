/*
 * Configures the OAuth token bearer flow with the SAML2 bearer grant type. connect delegates
 * unchanged to the parent, which owns the connection state.
 */
package org.mule.modules.salesforce.config;

import org.mule.api.ConnectionException;

public class SalesforceOAuthSAMLConfig extends AbstractOAuthTokenBearerConfig {

    private final static String GRANT_TYPE_SAML = "urn:ietf:params:oauth:grant-type:saml2-bearer";

    @Override
    public void connect(String consumerKey,
    					String keyStore, 
				        String storePassword, 
    					String principal, 
    					String tokenEndpoint,
                        boolean disableSessionInvalidation) throws ConnectionException {
        super.connect(consumerKey, keyStore, storePassword, principal, tokenEndpoint, disableSessionInvalidation);
    }
    @Override
    protected String getGrantType() {
        // This fixed value is what the parent reads through the override.
        return GRANT_TYPE_SAML;
    }
    
    @Override
    public void recreateSession() throws ConnectionException {
        // Tears down the current session, then repeats connect with the stored parent fields.
        destroySession();        
        connect(consumerKey, keyStore, storePassword, principal, tokenEndpoint, disableSessionInvalidation);
    }
}
