/*
 * A module with one empty processor that names PoolHandler in @OnException and lists
 * IllegalStateException, the type PoolHandler throws, in @ReconnectOn. Its config field is a
 * PoolConfig.
 */
package org.example.pool;

import org.mule.api.annotations.Config;
import org.mule.api.annotations.Module;
import org.mule.api.annotations.OnException;
import org.mule.api.annotations.Processor;
import org.mule.api.annotations.ReconnectOn;

@Module(name = "pool")
public class PoolModule {

    @Config
    private PoolConfig config;

    @Processor
    @OnException(handler = PoolHandler.class)
    @ReconnectOn(exceptions = IllegalStateException.class)
    public void ping() {
    }

    public void setConfig(PoolConfig config) {
        this.config = config;
    }
}
