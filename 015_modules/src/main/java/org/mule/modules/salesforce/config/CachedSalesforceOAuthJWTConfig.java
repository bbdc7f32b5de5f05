package org.mule.modules.salesforce.config;

/**
 * The cached (one connection per config) form of SalesforceOAuthJWTConfig.
 */
public class CachedSalesforceOAuthJWTConfig extends SalesforceOAuthJWTConfig {
}
