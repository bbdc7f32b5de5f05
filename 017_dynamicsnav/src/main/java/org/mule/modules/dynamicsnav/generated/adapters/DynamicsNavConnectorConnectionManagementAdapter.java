/*
 * Adds the connection-management interface on top of the process adapter without adding any
 * behaviour of its own.
 */
package org.mule.modules.dynamicsnav.generated.adapters;

import org.mule.devkit._3._8._1.internal.connection.management.ConnectionManagementConnectorAdapter;

@SuppressWarnings("all")
public class DynamicsNavConnectorConnectionManagementAdapter
    extends DynamicsNavConnectorProcessAdapter
    implements ConnectionManagementConnectorAdapter
{


}
