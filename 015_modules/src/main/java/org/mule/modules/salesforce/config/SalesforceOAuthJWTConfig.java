/*
 * Configures the OAuth token bearer flow with the JWT bearer grant type. Connecting and session
 * handling are inherited, and connect passes its arguments straight to the parent.
 */
package org.mule.modules.salesforce.config;

import org.mule.api.ConnectionException;

public class SalesforceOAuthJWTConfig extends AbstractOAuthTokenBearerConfig {
    
    private final static String GRANT_TYPE_JWT = "urn:ietf:params:oauth:grant-type:jwt-bearer";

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
		return GRANT_TYPE_JWT;
	}
    
    @Override
    public void recreateSession() throws ConnectionException {
        // Reconnects using the parameters the parent kept from the previous connect.
        destroySession();        
        connect(consumerKey, keyStore, storePassword, principal, tokenEndpoint, disableSessionInvalidation);
    }
    
}
