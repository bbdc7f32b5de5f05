/* Stand-in for the extension SDK API (not available here): a failure to connect. */
package org.mule.runtime.api.connection;

public class ConnectionException extends Exception {

    public ConnectionException(String message) {
        super(message);
    }

    public ConnectionException(Throwable cause) {
        super(cause);
    }
}
