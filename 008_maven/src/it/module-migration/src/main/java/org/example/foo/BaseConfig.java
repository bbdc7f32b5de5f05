package org.example.foo;

import org.mule.api.annotations.Configurable;
import org.mule.api.annotations.param.Default;
import org.mule.api.annotations.param.Optional;

/**
 * What every connection to the Foo service is configured with.
 */
public abstract class BaseConfig {

    /**
     * The port of the Foo service.
     */
    @Configurable
    @Optional
    @Default("8080")
    private int port;

    public int getPort() {
        return port;
    }

    public void setPort(int port) {
        this.port = port;
    }
}
