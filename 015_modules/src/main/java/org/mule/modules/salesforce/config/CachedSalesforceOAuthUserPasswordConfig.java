package org.mule.modules.salesforce.config;

/**
 * The cached (one connection per config) form of SalesforceOAuthUserPasswordConfig.
 */
public class CachedSalesforceOAuthUserPasswordConfig extends SalesforceOAuthUserPasswordConfig {
}
