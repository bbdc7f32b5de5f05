package org.mule.modules.salesforce.config;

/**
 * The cached (one connection per config) form of SalesforceOAuthSAMLConfig.
 */
public class CachedSalesforceOAuthSAMLConfig extends SalesforceOAuthSAMLConfig {
}
