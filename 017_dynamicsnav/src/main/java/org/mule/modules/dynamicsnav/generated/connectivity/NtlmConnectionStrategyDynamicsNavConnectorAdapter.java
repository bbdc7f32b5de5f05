/*
 * Adapts the NTLM connection strategy to the connection-management contract by unpacking a
 * connection key into the strategy's seven-argument connect. The manager creates it through
 * newConnection and stores it as the connector's config.
 */
package org.mule.modules.dynamicsnav.generated.connectivity;

import org.mule.api.ConnectionException;
import org.mule.devkit._3._8._1.internal.connection.management.ConnectionManagementConnectionAdapter;
import org.mule.devkit._3._8._1.internal.connection.management.TestableConnection;
import org.mule.modules.dynamicsnav.connection.NtlmConnectionStrategy;

public class NtlmConnectionStrategyDynamicsNavConnectorAdapter
    extends NtlmConnectionStrategy
    implements ConnectionManagementConnectionAdapter<NtlmConnectionStrategy, ConnectionManagementNtlmDynamicsNavConnectorConnectionKey> , TestableConnection<ConnectionManagementNtlmDynamicsNavConnectorConnectionKey>
{


    @Override
    public NtlmConnectionStrategy getStrategy() {
        // The adapter is itself the strategy, so the manager's newConnector stores this very
        // object as the connector's config.
        return this;
    }

    @Override
    public void test(ConnectionManagementNtlmDynamicsNavConnectorConnectionKey connectionKey)
        throws ConnectionException
    {
        // A test runs the same connect as the method below, with the key's seven values in the
        // same order.
        super.connect(connectionKey.getDomain(), connectionKey.getUsername(), connectionKey.getPassword(), connectionKey.getSoapUrl(), connectionKey.getOdataUrl(), connectionKey.getCompanyName(), connectionKey.getDisableCnCheck());
    }

    @Override
    public void connect(ConnectionManagementNtlmDynamicsNavConnectorConnectionKey connectionKey)
        throws ConnectionException
    {
        // Each key value goes to the matching positional parameter. Domain, companyName and
        // disableCnCheck may arrive null.
        super.connect(connectionKey.getDomain(), connectionKey.getUsername(), connectionKey.getPassword(), connectionKey.getSoapUrl(), connectionKey.getOdataUrl(), connectionKey.getCompanyName(), connectionKey.getDisableCnCheck());
    }

    /**
     * Disconnect
     * 
     */
    @Override
    public void disconnect() {
        super.disconnect();
    }

    /**
     * Returns the identifier of this connection
     * 
     */
    @Override
    public String connectionId() {
        return super.connectionId();
    }

    /**
     * Are we connected?
     * 
     */
    @Override
    public boolean isConnected() {
        return super.isConnected();
    }

}
