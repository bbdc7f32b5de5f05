/* Stand-in for the ESB host API (not available here): a context made by whoever hosts the modules here (examples, tests). */
package org.mule;

import java.util.Map;
import java.util.concurrent.ConcurrentHashMap;
import org.mule.api.MuleContext;
import org.mule.api.MuleEvent;
import org.mule.api.expression.ExpressionManager;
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

    /** Knows one expression, #[payload]: the payload of the event's message. */
    private final ExpressionManager expressionManager = new ExpressionManager() {
        @Override
        public boolean isExpression(String text) {
            return text != null && text.startsWith("#[") && text.endsWith("]");
        }

        @Override
        public Object evaluate(String expression, MuleEvent event) {
            String inner = expression.substring(2, expression.length() - 1).trim();
            if ("payload".equals(inner) || "message.payload".equals(inner)) {
                return event.getMessage().getPayload();
            }
            throw new IllegalArgumentException("Unsupported expression: " + expression);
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

    @Override
    public ExpressionManager getExpressionManager() {
        return expressionManager;
    }

    public void setObjectStoreManager(ObjectStoreManager objectStoreManager) {
        this.objectStoreManager = objectStoreManager;
    }
}
