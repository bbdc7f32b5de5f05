package org.example.foo;

import org.mule.api.annotations.Handle;

/**
 * Turns a failed call into one that says where it failed.
 */
public class FooHandler {

    @Handle
    public void handle(Exception exception) throws Exception {
        throw new IllegalStateException("The Foo service failed: " + exception.getMessage(), exception);
    }
}
