/*
 * Adapts the cached OAuth username-password config to the connection-management contract, with the
 * adapter as its own strategy. Its key supplies seven values: consumer key, consumer secret,
 * username, password, security token, token endpoint and the disable-session-invalidation flag.
 * test hands them to validateConfiguration and connect hands the same values to the superclass
 * connect. disconnect, connectionId and isConnected delegate to destroySession, getSessionId and
 * isConnected.
 */
package org.mule.modules.salesforce.generated.connectivity;

import org.mule.api.ConnectionException;
import org.mule.api.MuleContext;
import org.mule.api.context.MuleContextAware;
import org.mule.devkit._3._9._8.internal.connection.management.ConnectionManagementConnectionAdapter;
import org.mule.devkit._3._9._8.internal.connection.management.TestableConnection;
import org.mule.modules.salesforce.config.CachedSalesforceOAuthUserPasswordConfig;

public class CachedSalesforceOAuthUserPasswordConfigSalesforceConnectorAdapter
    extends CachedSalesforceOAuthUserPasswordConfig
    implements MuleContextAware, ConnectionManagementConnectionAdapter<CachedSalesforceOAuthUserPasswordConfig, ConnectionManagementCachedConfigOauthUserPassSalesforceConnectorConnectionKey>, TestableConnection<ConnectionManagementCachedConfigOauthUserPassSalesforceConnectorConnectionKey>
{


    @Override
    public CachedSalesforceOAuthUserPasswordConfig getStrategy() {
        // Returning this works because the adapter is a subclass of the config it exposes.
        return this;
    }

    @Override
    public void setMuleContext(MuleContext muleContext) {
        super.setMuleContext(muleContext);
    }

    @Override
    public void test(ConnectionManagementCachedConfigOauthUserPassSalesforceConnectorConnectionKey connectionKey)
        throws ConnectionException
    {
        // Seven positional arguments, six of them strings read from the key; their order must
        // match the superclass signature, since a swap between two strings would still compile.
        super.validateConfiguration(connectionKey.getConsumerKey(), connectionKey.getConsumerSecret(), connectionKey.getUsername(), connectionKey.getPassword(), connectionKey.getSecurityToken(), connectionKey.getTokenEndpoint(), connectionKey.getDisableSessionInvalidation());
    }

    @Override
    public void connect(ConnectionManagementCachedConfigOauthUserPassSalesforceConnectorConnectionKey connectionKey)
        throws ConnectionException
    {
        // Same seven values in the same order as test.
        super.connect(connectionKey.getConsumerKey(), connectionKey.getConsumerSecret(), connectionKey.getUsername(), connectionKey.getPassword(), connectionKey.getSecurityToken(), connectionKey.getTokenEndpoint(), connectionKey.getDisableSessionInvalidation());
    }

    @Override
    public void disconnect() {
        super.destroySession();
    }

    @Override
    public String connectionId() {
        // The superclass session ID is used as the connection identifier.
        return super.getSessionId();
    }

    @Override
    public boolean isConnected() {
        return super.isConnected();
    }

}
