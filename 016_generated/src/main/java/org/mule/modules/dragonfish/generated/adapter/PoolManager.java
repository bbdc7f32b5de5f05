package org.mule.modules.dragonfish.generated.adapter;

import org.mule.util.pool.LifecyleEnabledObjectPool;

/**
 * Exposes the object pool that holds instances of the connector class.
 */
public interface PoolManager
{


    /**
     *
     * Pool with the different instance of the class handled by theconnector.
     *
     */
    public abstract LifecyleEnabledObjectPool getLifecyleEnabledObjectPool();

}
