/*
 * A connection-management configuration whose lifecycle methods do nothing. ComponentImpl finds
 * connect, disconnect and validate by their annotations, and MethodImpl.getStrategy reports
 * MULTIPLE_INSTANCES for connect.
 */
package org.example.pool;

import org.mule.api.annotations.ConnectStrategy;
import org.mule.api.annotations.Connect;
import org.mule.api.annotations.Disconnect;
import org.mule.api.annotations.ValidateConnection;
import org.mule.api.annotations.components.ConnectionManagement;
import org.mule.api.annotations.lifecycle.Start;

@ConnectionManagement(friendlyName = "Pool")
public class PoolConfig {

    @Start
    public void open() {
    }

    @Connect(strategy = ConnectStrategy.MULTIPLE_INSTANCES)
    public void connect(String key) {
    }

    @Disconnect
    public void disconnect() {
    }

    @ValidateConnection
    public boolean isValid() {
        return true;
    }
}
