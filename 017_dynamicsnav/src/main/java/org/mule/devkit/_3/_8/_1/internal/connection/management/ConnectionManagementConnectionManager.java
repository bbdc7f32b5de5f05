/*
 * The contract a connection manager meets for pooling. Connection keys pick a pool, and acquire,
 * release and destroy lend connectors out and take them back. newConnection, newConnector and
 * getConnectionAdapter let ConnectionManagementConnectorFactory build a connection, wrap it in a
 * connector, and later find that connection again to disconnect it.
 */
package org.mule.devkit._3._8._1.internal.connection.management;

import org.mule.api.MuleContext;
import org.mule.api.MuleEvent;
import org.mule.api.processor.MessageProcessor;

/**
 * Keeps a pool of connected connectors per connection key and builds new ones.
 */
public interface ConnectionManagementConnectionManager<K extends ConnectionManagementConnectionKey, A extends ConnectionManagementConnectorAdapter, S> {

    A acquireConnection(K key) throws Exception;

    void releaseConnection(K key, A connection) throws Exception;

    void destroyConnection(K key, A connection) throws Exception;

    K getDefaultConnectionKey();

    K getEvaluatedConnectionKey(MuleEvent event) throws Exception;

    /**
     * ConnectionManagementProcessTemplate calls this first and uses the key it returns for the
     * acquire, release and destroy calls that follow.
     */
    K getConnectionKey(MessageProcessor messageProcessor, MuleEvent event) throws Exception;

    ConnectionManagementConnectionAdapter newConnection();

    ConnectionManagementConnectorAdapter newConnector(ConnectionManagementConnectionAdapter<S, K> connection);

    ConnectionManagementConnectionAdapter getConnectionAdapter(ConnectionManagementConnectorAdapter adapter);

    MuleContext getMuleContext();
}
