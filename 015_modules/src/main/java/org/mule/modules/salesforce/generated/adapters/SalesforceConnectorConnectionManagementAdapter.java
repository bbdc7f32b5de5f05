/*
 * Joins the process adapter with the connection-management adapter interface and adds no members
 * of its own.
 */
package org.mule.modules.salesforce.generated.adapters;

import org.mule.devkit._3._9._8.internal.connection.management.ConnectionManagementConnectorAdapter;

public class SalesforceConnectorConnectionManagementAdapter
    extends SalesforceConnectorProcessAdapter
    implements ConnectionManagementConnectorAdapter
{


}
