/*
 * An exception handler that rethrows every exception wrapped in IllegalStateException.
 */
package org.example.pool;

import org.mule.api.annotations.Handle;

public class PoolHandler {

    @Handle
    public void handle(Exception exception) throws Exception {
        throw new IllegalStateException(exception);
    }
}
