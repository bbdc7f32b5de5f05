package org.mule.devkit._3._8._1.internal.connection.management;

import org.mule.api.ConnectionException;

/**
 * A connection strategy as the connection manager drives it: connect with a key, disconnect, identify.
 */
public interface ConnectionManagementConnectionAdapter<S, K extends ConnectionManagementConnectionKey> {

    S getStrategy();

    void connect(K key) throws ConnectionException;

    void disconnect();

    String connectionId();

    boolean isConnected();
}
