package org.mule.devkit._3._9._8.internal.connection.management;

import org.mule.api.ConnectionException;

/**
 * A connection whose settings can be tested with a key.
 */
public interface TestableConnection<K> {

    void test(K connectionKey) throws ConnectionException;
}
