package org.mule.modules.salesforce.generated.adapters;

import org.mule.modules.salesforce.SalesforceConnector;

/**
 * The connector as the generated adapter chain wraps it; the connection-management adapter
 * builds on it.
 */
public class SalesforceConnectorProcessAdapter extends SalesforceConnector {
}
