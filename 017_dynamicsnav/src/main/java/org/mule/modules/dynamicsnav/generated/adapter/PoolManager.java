/*
 * Gives implementers access to a lifecycle-enabled object pool through a single getter.
 */
package org.mule.modules.dynamicsnav.generated.adapter;

import org.mule.util.pool.LifecyleEnabledObjectPool;

public interface PoolManager {

    public LifecyleEnabledObjectPool getLifecyleEnabledObjectPool();

}
