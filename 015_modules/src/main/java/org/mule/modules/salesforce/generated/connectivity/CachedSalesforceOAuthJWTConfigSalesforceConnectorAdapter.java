/*
 * Adapts the cached JWT-bearer config to the connection-management contract, with the adapter
 * serving as its own strategy. test and connect both unpack the same six values from the key:
 * consumer key, key store, store password, principal, token endpoint and the
 * disable-session-invalidation flag. test forwards them to validateConfiguration and connect
 * forwards them to the superclass connect. disconnect, connectionId and isConnected delegate to
 * destroySession, getSessionId and isConnected.
 */
package org.mule.modules.salesforce.generated.connectivity;

import org.mule.api.ConnectionException;
import org.mule.api.MuleContext;
import org.mule.api.context.MuleContextAware;
import org.mule.devkit._3._9._8.internal.connection.management.ConnectionManagementConnectionAdapter;
import org.mule.devkit._3._9._8.internal.connection.management.TestableConnection;
import org.mule.modules.salesforce.config.CachedSalesforceOAuthJWTConfig;

public class CachedSalesforceOAuthJWTConfigSalesforceConnectorAdapter
    extends CachedSalesforceOAuthJWTConfig
    implements MuleContextAware, ConnectionManagementConnectionAdapter<CachedSalesforceOAuthJWTConfig, ConnectionManagementCachedConfigOauthJwtBearerSalesforceConnectorConnectionKey>, TestableConnection<ConnectionManagementCachedConfigOauthJwtBearerSalesforceConnectorConnectionKey>
{


    @Override
    public CachedSalesforceOAuthJWTConfig getStrategy() {
        // The adapter extends the config, so returning this hands the framework the same object it
        // connects.
        return this;
    }

    @Override
    public void setMuleContext(MuleContext muleContext) {
        super.setMuleContext(muleContext);
    }

    @Override
    public void test(ConnectionManagementCachedConfigOauthJwtBearerSalesforceConnectorConnectionKey connectionKey)
        throws ConnectionException
    {
        // Positional order must match the superclass signature; the flag is the only boolean, and
        // the five strings could be swapped without a compile error.
        super.validateConfiguration(connectionKey.getConsumerKey(), connectionKey.getKeyStore(), connectionKey.getStorePassword(), connectionKey.getPrincipal(), connectionKey.getTokenEndpoint(), connectionKey.getDisableSessionInvalidation());
    }

    @Override
    public void connect(ConnectionManagementCachedConfigOauthJwtBearerSalesforceConnectorConnectionKey connectionKey)
        throws ConnectionException
    {
        // Same values and order as test, so validation and connection see identical settings.
        super.connect(connectionKey.getConsumerKey(), connectionKey.getKeyStore(), connectionKey.getStorePassword(), connectionKey.getPrincipal(), connectionKey.getTokenEndpoint(), connectionKey.getDisableSessionInvalidation());
    }

    @Override
    public void disconnect() {
        super.destroySession();
    }

    @Override
    public String connectionId() {
        // The session ID held by the superclass serves as the connection identifier.
        return super.getSessionId();
    }

    @Override
    public boolean isConnected() {
        return super.isConnected();
    }

}
