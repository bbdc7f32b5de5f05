package org.mule.modules.salesforce.config;

/**
 * The cached (one connection per config) form of SalesforceBasicAuthConfig.
 */
public class CachedSalesforceBasicAuthConfig extends SalesforceBasicAuthConfig {
}
