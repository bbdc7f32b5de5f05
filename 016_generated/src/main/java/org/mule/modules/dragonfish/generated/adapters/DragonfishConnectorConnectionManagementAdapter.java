/*
 * Combines the process adapter's behaviour with the connection-management adapter contract and
 * adds no members of its own.
 */
package org.mule.modules.dragonfish.generated.adapters;

import org.mule.devkit._3._9._1.internal.connection.management.ConnectionManagementConnectorAdapter;

public class DragonfishConnectorConnectionManagementAdapter
    extends DragonfishConnectorProcessAdapter
    implements ConnectionManagementConnectorAdapter
{


}
