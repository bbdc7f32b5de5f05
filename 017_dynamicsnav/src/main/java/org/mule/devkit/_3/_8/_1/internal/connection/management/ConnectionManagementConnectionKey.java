package org.mule.devkit._3._8._1.internal.connection.management;

/**
 * Marks the key under which pooled connections are kept.
 */
public interface ConnectionManagementConnectionKey {
}
