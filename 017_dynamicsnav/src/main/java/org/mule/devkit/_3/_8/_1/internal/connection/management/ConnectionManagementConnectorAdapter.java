package org.mule.devkit._3._8._1.internal.connection.management;

/**
 * Marks a connector instance that a connection manager pools.
 */
public interface ConnectionManagementConnectorAdapter {
}
