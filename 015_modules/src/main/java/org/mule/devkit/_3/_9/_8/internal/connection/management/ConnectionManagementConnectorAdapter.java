package org.mule.devkit._3._9._8.internal.connection.management;

/**
 * Marks a connector adapter whose connections are managed.
 */
public interface ConnectionManagementConnectorAdapter {
}
