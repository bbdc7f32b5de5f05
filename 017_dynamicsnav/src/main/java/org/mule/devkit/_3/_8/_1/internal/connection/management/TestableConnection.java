package org.mule.devkit._3._8._1.internal.connection.management;

import org.mule.api.ConnectionException;

/**
 * A connection that can be tested with a key (Test Connectivity).
 */
public interface TestableConnection<K> {

    void test(K key) throws ConnectionException;
}
