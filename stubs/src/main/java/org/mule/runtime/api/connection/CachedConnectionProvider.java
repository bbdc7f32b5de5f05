/* Stand-in for the extension SDK API (not available here): a connection provider whose connection is made once and shared. */
package org.mule.runtime.api.connection;

public interface CachedConnectionProvider<C> extends ConnectionProvider<C> {
}
