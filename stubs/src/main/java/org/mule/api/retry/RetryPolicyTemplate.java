/* Stand-in for the ESB host API (not available here): a reconnection policy; the modules only hold it. */
package org.mule.api.retry;

public interface RetryPolicyTemplate {
}
