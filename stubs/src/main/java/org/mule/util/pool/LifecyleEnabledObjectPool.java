/* Stand-in for the ESB host API (not available here): an object pool with a lifecycle; the modules only name the type. */
package org.mule.util.pool;

public interface LifecyleEnabledObjectPool {
}
