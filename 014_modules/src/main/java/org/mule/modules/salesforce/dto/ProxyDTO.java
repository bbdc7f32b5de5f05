/*
 * Holds a proxy's host, port and username as final values set once in the constructor. The port is
 * a boxed Integer, so it can be null.
 */
package org.mule.modules.salesforce.dto;

/**
 * The proxy settings of a config, as ProxyValidator checks them.
 */
public class ProxyDTO {

    private final String host;
    private final Integer port;
    private final String username;

    public ProxyDTO(String host, Integer port, String username) {
        this.host = host;
        this.port = port;
        this.username = username;
    }

    public String getHost() {
        return host;
    }

    public Integer getPort() {
        return port;
    }

    public String getUsername() {
        return username;
    }
}
