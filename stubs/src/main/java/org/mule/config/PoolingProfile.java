/* Stand-in for the ESB host API (not available here): the limits of a connection pool. */
package org.mule.config;

public class PoolingProfile {

    private int maxActive = 8;
    private int maxIdle = 8;
    private long maxWait = -1;

    public int getMaxActive() {
        return maxActive;
    }

    public void setMaxActive(int maxActive) {
        this.maxActive = maxActive;
    }

    public int getMaxIdle() {
        return maxIdle;
    }

    public void setMaxIdle(int maxIdle) {
        this.maxIdle = maxIdle;
    }

    public long getMaxWait() {
        return maxWait;
    }

    public void setMaxWait(long maxWait) {
        this.maxWait = maxWait;
    }
}
