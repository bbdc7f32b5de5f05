package org.example.pool;

import org.mule.api.annotations.Config;
import org.mule.api.annotations.Module;
import org.mule.api.annotations.Processor;

@Module(name = "pool")
public class PoolModule {

    @Config
    private PoolConfig config;

    @Processor
    public void ping() {
    }

    public void setConfig(PoolConfig config) {
        this.config = config;
    }
}
