/*
 * Adapts ConnectorConfig to DevKit connection management: it acts as its own strategy and unpacks
 * a connection key into the nine positional arguments that the inherited testConnect and connect
 * expect. Disconnect, connection id and connected state all delegate straight to the superclass.
 */
package org.mule.modules.dragonfish.generated.connectivity;

import org.mule.api.ConnectionException;
import org.mule.devkit._3._9._1.internal.connection.management.ConnectionManagementConnectionAdapter;
import org.mule.devkit._3._9._1.internal.connection.management.TestableConnection;
import org.mule.modules.dragonfish.config.ConnectorConfig;

public class ConnectorConfigDragonfishConnectorAdapter
    extends ConnectorConfig
    implements ConnectionManagementConnectionAdapter<ConnectorConfig, ConnectionManagementConfigDragonfishConnectorConnectionKey> , TestableConnection<ConnectionManagementConfigDragonfishConnectorConnectionKey>
{


    /**
     * Returns this adapter itself, so the strategy and the connection adapter are the same object.
     */
    public ConnectorConfig getStrategy() {
        return this;
    }

    /**
     * Only unpacks the key; whether the connection is valid and which ConnectionException is
     * thrown are decided by the inherited testConnect.
     */
    public void test(ConnectionManagementConfigDragonfishConnectorConnectionKey connectionKey)
        throws ConnectionException
    {
        super.testConnect(connectionKey.getUrlBase(), connectionKey.getCodigoConfCliente(), connectionKey.getClavePrivadaConfCliente(), connectionKey.getAlgoritmo(), connectionKey.getUser(), connectionKey.getPassword(), connectionKey.getExpiracion(), connectionKey.getServidorServicio(), connectionKey.getPuertoServicio());
    }

    /**
     * Passes the key's values in the same order as test, so any new key field must be added to
     * both calls.
     */
    public void connect(ConnectionManagementConfigDragonfishConnectorConnectionKey connectionKey)
        throws ConnectionException
    {
        super.connect(connectionKey.getUrlBase(), connectionKey.getCodigoConfCliente(), connectionKey.getClavePrivadaConfCliente(), connectionKey.getAlgoritmo(), connectionKey.getUser(), connectionKey.getPassword(), connectionKey.getExpiracion(), connectionKey.getServidorServicio(), connectionKey.getPuertoServicio());
    }

    public void disconnect() {
        super.disconnect();
    }

    public String connectionId() {
        return super.connectionId();
    }

    public boolean isConnected() {
        return super.isConnected();
    }

}
