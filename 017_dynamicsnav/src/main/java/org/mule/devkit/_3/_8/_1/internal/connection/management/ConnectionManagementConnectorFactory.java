package org.mule.devkit._3._8._1.internal.connection.management;

import org.apache.commons.pool.BaseKeyedPoolableObjectFactory;
import org.mule.devkit._3._8._1.api.lifecycle.LifeCycleManager;
import org.mule.devkit._3._8._1.api.lifecycle.MuleContextAwareManager;

/**
 * Makes the pooled objects of a connection manager: a new connection and a connector around it,
 * both given the context and initialised and started, then connected with the pool key.
 */
public class ConnectionManagementConnectorFactory extends BaseKeyedPoolableObjectFactory {

    private final ConnectionManagementConnectionManager manager;

    public ConnectionManagementConnectorFactory(ConnectionManagementConnectionManager manager) {
        this.manager = manager;
    }

    @Override
    @SuppressWarnings("unchecked")
    public Object makeObject(Object key) throws Exception {
        ConnectionManagementConnectionAdapter connection = manager.newConnection();
        MuleContextAwareManager.setMuleContext(connection, manager.getMuleContext());
        LifeCycleManager.executeInitialiseAndStart(connection);
        ConnectionManagementConnectorAdapter connector = manager.newConnector(connection);
        MuleContextAwareManager.setMuleContext(connector, manager.getMuleContext());
        LifeCycleManager.executeInitialiseAndStart(connector);
        connection.connect((ConnectionManagementConnectionKey) key);
        return connector;
    }

    @Override
    public void destroyObject(Object key, Object connector) throws Exception {
        manager.getConnectionAdapter((ConnectionManagementConnectorAdapter) connector).disconnect();
    }
}
