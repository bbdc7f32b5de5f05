/* Stand-in for the extension SDK API (not available here): makes, closes and checks the connections of an extension. */
package org.mule.runtime.api.connection;

public interface ConnectionProvider<C> {

    C connect() throws ConnectionException;

    void disconnect(C connection);

    ConnectionValidationResult validate(C connection);
}
