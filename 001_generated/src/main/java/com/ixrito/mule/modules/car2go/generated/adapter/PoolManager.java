/*
 * Declares a single accessor returning a lifecycle-enabled object pool.
 */
package com.ixrito.mule.modules.car2go.generated.adapter;

import org.mule.util.pool.LifecyleEnabledObjectPool;

public interface PoolManager {
    public LifecyleEnabledObjectPool getLifecyleEnabledObjectPool();
}
