package org.mule.devkit._3._9._8.internal.connection.management;

import org.mule.api.ConnectionException;

/**
 * A connection under connection management: connects with a key, disconnects, and names its
 * connection.
 *
 * @param <S> the strategy (config) that holds the connection
 * @param <K> the connection key
 */
public interface ConnectionManagementConnectionAdapter<S, K> {

    S getStrategy();

    void connect(K connectionKey) throws ConnectionException;

    void disconnect();

    String connectionId();

    boolean isConnected();
}
