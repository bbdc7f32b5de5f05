package org.example.foo;

import org.mule.api.ConnectionException;
import org.mule.api.ConnectionExceptionCode;
import org.mule.api.annotations.Configurable;
import org.mule.api.annotations.Connect;
import org.mule.api.annotations.ConnectionIdentifier;
import org.mule.api.annotations.Disconnect;
import org.mule.api.annotations.ValidateConnection;
import org.mule.api.annotations.components.ConnectionManagement;
import org.mule.api.annotations.display.Password;
import org.mule.api.annotations.param.ConnectionKey;
import org.mule.api.annotations.param.Default;
import org.mule.api.annotations.param.Optional;

/**
 * The connection to the Foo service.
 */
@ConnectionManagement(friendlyName = "Connection", configElementName = "config")
public class ConnectorConfig extends BaseConfig {

    /**
     * The host of the Foo service.
     */
    @Configurable
    @Optional
    @Default("localhost")
    private String host;

    private String user;

    /**
     * Signs in.
     *
     * @param username the name to sign in with
     * @param password the password of that name
     * @throws ConnectionException when the password is empty
     */
    @Connect
    public void connect(@ConnectionKey String username, @Password String password) throws ConnectionException {
        if (password == null || password.isEmpty()) {
            throw new ConnectionException(ConnectionExceptionCode.INCORRECT_CREDENTIALS, null, "No password given", null);
        }
        user = username;
    }

    @Disconnect
    public void disconnect() {
        user = null;
    }

    @ValidateConnection
    public boolean isConnected() {
        return user != null;
    }

    @ConnectionIdentifier
    public String connectionId() {
        return host + ":" + getPort() + "/" + user;
    }

    public String getHost() {
        return host;
    }

    public void setHost(String host) {
        this.host = host;
    }
}
