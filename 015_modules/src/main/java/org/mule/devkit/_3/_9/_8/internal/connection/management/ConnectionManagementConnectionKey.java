package org.mule.devkit._3._9._8.internal.connection.management;

/**
 * Marks the key that identifies a managed connection.
 */
public interface ConnectionManagementConnectionKey {
}
