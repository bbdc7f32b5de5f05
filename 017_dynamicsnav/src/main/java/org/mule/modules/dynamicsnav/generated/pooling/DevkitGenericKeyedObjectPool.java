package org.mule.modules.dynamicsnav.generated.pooling;

import java.util.Collections;
import java.util.Set;
import java.util.WeakHashMap;
import org.apache.commons.pool.KeyedPoolableObjectFactory;
import org.apache.commons.pool.impl.GenericKeyedObjectPool;
import org.mule.config.PoolingProfile;

/**
 * Keyed pool of connectors, sized by the pooling profile (pool defaults without one). A connector
 * that was invalidated is not taken back when it is returned afterwards, so it is never handed out
 * again; invalidating nothing (null) does nothing.
 */
public class DevkitGenericKeyedObjectPool
    extends GenericKeyedObjectPool
{

    private final Set<Object> invalidated = Collections.synchronizedSet(Collections.newSetFromMap(new WeakHashMap<Object, Boolean>()));

    public DevkitGenericKeyedObjectPool(KeyedPoolableObjectFactory factory, PoolingProfile poolingProfile) {
        super(factory);
        if (poolingProfile != null) {
            setMaxActive(poolingProfile.getMaxActive());
            setMaxIdle(poolingProfile.getMaxIdle());
            setMaxWait(poolingProfile.getMaxWait());
        }
    }

    @Override
    public void invalidateObject(Object key, Object obj) throws Exception {
        if (obj != null) {
            invalidated.add(obj);
            super.invalidateObject(key, obj);
        }
    }

    @Override
    public void returnObject(Object key, Object obj) throws Exception {
        if (!invalidated.remove(obj)) {
            super.returnObject(key, obj);
        }
    }

}
