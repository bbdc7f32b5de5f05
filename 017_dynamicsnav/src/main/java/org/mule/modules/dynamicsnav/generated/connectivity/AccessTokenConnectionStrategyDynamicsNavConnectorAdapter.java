/*
 * Adapts the access-token connection strategy to the connection-management contract: a key object
 * carries the six connection settings, and both test and connect unpack it into the inherited
 * six-argument connect. The adapter is itself the strategy, so the state set by connect is the
 * same state that disconnect, connectionId and isConnected read through the superclass.
 */
package org.mule.modules.dynamicsnav.generated.connectivity;

import org.mule.api.ConnectionException;
import org.mule.devkit._3._8._1.internal.connection.management.ConnectionManagementConnectionAdapter;
import org.mule.devkit._3._8._1.internal.connection.management.TestableConnection;
import org.mule.modules.dynamicsnav.connection.AccessTokenConnectionStrategy;

public class AccessTokenConnectionStrategyDynamicsNavConnectorAdapter
    extends AccessTokenConnectionStrategy
    implements ConnectionManagementConnectionAdapter<AccessTokenConnectionStrategy, ConnectionManagementAccess_tokenDynamicsNavConnectorConnectionKey>, TestableConnection<ConnectionManagementAccess_tokenDynamicsNavConnectorConnectionKey>
{


    @Override
    public AccessTokenConnectionStrategy getStrategy() {
        // Returns the adapter itself, because it extends the strategy rather than wrapping a
        // separate one.
        return this;
    }

    @Override
    public void test(ConnectionManagementAccess_tokenDynamicsNavConnectorConnectionKey connectionKey)
        throws ConnectionException
    {
        // Testing opens a real connection with exactly the arguments connect uses; no exception is
        // caught, so any ConnectionException reaches the caller as thrown.
        super.connect(connectionKey.getUsername(), connectionKey.getAccessToken(), connectionKey.getSoapUrl(), connectionKey.getOdataUrl(), connectionKey.getCompanyName(), connectionKey.getDisableCnCheck());
    }

    @Override
    public void connect(ConnectionManagementAccess_tokenDynamicsNavConnectorConnectionKey connectionKey)
        throws ConnectionException
    {
        super.connect(connectionKey.getUsername(), connectionKey.getAccessToken(), connectionKey.getSoapUrl(), connectionKey.getOdataUrl(), connectionKey.getCompanyName(), connectionKey.getDisableCnCheck());
    }

    @Override
    public void disconnect() {
        super.disconnect();
    }

    @Override
    public String connectionId() {
        return super.connectionId();
    }

    @Override
    public boolean isConnected() {
        return super.isConnected();
    }

}
