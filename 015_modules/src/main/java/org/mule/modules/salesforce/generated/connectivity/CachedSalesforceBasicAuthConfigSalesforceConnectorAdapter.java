/*
 * Adapts the cached basic-auth config to the connection-management contract, so the adapter is
 * itself the config it manages. Each callback unpacks the connection key into the six values the
 * superclass expects and forwards them. test hands them to validateConfiguration and connect hands
 * the same values to the superclass connect. disconnect, connectionId and isConnected delegate to
 * destroySession, getSessionId and isConnected.
 */
package org.mule.modules.salesforce.generated.connectivity;

import org.mule.api.ConnectionException;
import org.mule.api.MuleContext;
import org.mule.api.context.MuleContextAware;
import org.mule.devkit._3._9._8.internal.connection.management.ConnectionManagementConnectionAdapter;
import org.mule.devkit._3._9._8.internal.connection.management.TestableConnection;
import org.mule.modules.salesforce.config.CachedSalesforceBasicAuthConfig;

public class CachedSalesforceBasicAuthConfigSalesforceConnectorAdapter
    extends CachedSalesforceBasicAuthConfig
    implements MuleContextAware, ConnectionManagementConnectionAdapter<CachedSalesforceBasicAuthConfig, ConnectionManagementCachedBasicConfigSalesforceConnectorConnectionKey>, TestableConnection<ConnectionManagementCachedBasicConfigSalesforceConnectorConnectionKey>
{


    @Override
    public CachedSalesforceBasicAuthConfig getStrategy() {
        return this;
    }

    @Override
    public void setMuleContext(MuleContext muleContext) {
        super.setMuleContext(muleContext);
    }

    @Override
    public void test(ConnectionManagementCachedBasicConfigSalesforceConnectorConnectionKey connectionKey)
        throws ConnectionException
    {
        // Arguments go by position in the order username, password, security token, URL, session
        // ID and service endpoint; a swap between parameters of the same type would still compile.
        super.validateConfiguration(connectionKey.getUsername(), connectionKey.getPassword(), connectionKey.getSecurityToken(), connectionKey.getUrl(), connectionKey.getSessionId(), connectionKey.getServiceEndpoint());
    }

    @Override
    public void connect(ConnectionManagementCachedBasicConfigSalesforceConnectorConnectionKey connectionKey)
        throws ConnectionException
    {
        // Same six values in the same order as in test, but sent to connect instead of
        // validateConfiguration.
        super.connect(connectionKey.getUsername(), connectionKey.getPassword(), connectionKey.getSecurityToken(), connectionKey.getUrl(), connectionKey.getSessionId(), connectionKey.getServiceEndpoint());
    }

    @Override
    public void disconnect() {
        super.destroySession();
    }

    @Override
    public String connectionId() {
        // The superclass session ID doubles as the connection identifier.
        return super.getSessionId();
    }

    @Override
    public boolean isConnected() {
        return super.isConnected();
    }

}
