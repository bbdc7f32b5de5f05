/*
 * Adds to a configuration class the three methods of a managed connection: connect, disconnect and
 * connection validation.
 */
package org.mule.devkit.model.module.components.connection;

import org.mule.devkit.model.Method;
import org.mule.devkit.model.module.ConnectMethod;

/**
 * A class annotated with @ConnectionManagement.
 */
public interface ConnectionManagementComponent extends ConnectionComponent {

    ConnectMethod getConnectMethod();

    Method getDisconnectMethod();

    Method getValidateConnectionMethod();
}
