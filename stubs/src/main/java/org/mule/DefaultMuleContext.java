/* Stand-in for the ESB host API (not available here): a context made by whoever hosts the modules here (examples, tests). */
package org.mule;

import java.util.Map;
import java.util.ServiceLoader;
import java.util.concurrent.ConcurrentHashMap;
import org.mule.api.MuleContext;
import org.mule.api.MuleEvent;
import org.mule.api.context.MuleContextAware;
import org.mule.api.expression.ExpressionManager;
import org.mule.api.registry.MuleRegistry;
import org.mule.api.store.ObjectStoreManager;
import org.mule.api.transformer.DiscoverableTransformer;
import org.mule.api.transformer.Transformer;

public class DefaultMuleContext implements MuleContext {

    private final Map<String, Object> objects = new ConcurrentHashMap<String, Object>();
    private ObjectStoreManager objectStoreManager;

    private final MuleRegistry registry = new MuleRegistry() {
        @Override
        public Object lookupObject(String key) {
            return objects.get(key);
        }

        @Override
        public Transformer lookupTransformer(Class<?> source, Class<?> result) {
            DiscoverableTransformer found = null;
            for (Object object : objects.values()) {
                if (object instanceof DiscoverableTransformer) {
                    DiscoverableTransformer transformer = (DiscoverableTransformer) object;
                    if (transformer.isSourceTypeSupported(source) && result.isAssignableFrom(transformer.getReturnClass())
                            && (found == null || transformer.getPriorityWeighting() > found.getPriorityWeighting())) {
                        found = transformer;
                    }
                }
            }
            // Gives null when no transformer matches, whereas Mule's registry throws a
            // TransformerException.
            return found;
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
            // Any other expression throws here, whereas Mule's expression manager evaluates full
            // MEL.
            throw new IllegalArgumentException("Unsupported expression: " + expression);
        }
    };

    /** Registers the transformers that modules list in META-INF/services, as the host discovers them. */
    public DefaultMuleContext() {
        for (DiscoverableTransformer transformer : ServiceLoader.load(DiscoverableTransformer.class)) {
            if (transformer instanceof MuleContextAware) {
                ((MuleContextAware) transformer).setMuleContext(this);
            }
            objects.put(transformer.getName(), transformer);
        }
    }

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
