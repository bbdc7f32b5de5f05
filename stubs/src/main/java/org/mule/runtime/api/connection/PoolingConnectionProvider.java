/* Stand-in for the extension SDK API (not available here): a connection provider whose connections are pooled. */
package org.mule.runtime.api.connection;

public interface PoolingConnectionProvider<C> extends ConnectionProvider<C> {
}
