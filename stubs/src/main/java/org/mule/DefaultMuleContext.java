/* Stand-in for the ESB host API (not available here): a context made by whoever hosts the modules here (examples, tests). */
package org.mule;

import java.util.Map;
import java.util.concurrent.ConcurrentHashMap;
import org.mule.api.MuleContext;
import org.mule.api.registry.MuleRegistry;
import org.mule.api.store.ObjectStoreManager;

public class DefaultMuleContext implements MuleContext {

    private final Map<String, Object> objects = new ConcurrentHashMap<String, Object>();
    private ObjectStoreManager objectStoreManager;

    private final MuleRegistry registry = new MuleRegistry() {
        @Override
        public Object lookupObject(String key) {
            return objects.get(key);
        }

        @Override
        public void registerObject(String key, Object value) {
            objects.put(key, value);
        }
    };

    @Override
    public MuleRegistry getRegistry() {
        return registry;
    }

    @Override
    public ObjectStoreManager getObjectStoreManager() {
        return objectStoreManager;
    }

    public void setObjectStoreManager(ObjectStoreManager objectStoreManager) {
        this.objectStoreManager = objectStoreManager;
    }
}
