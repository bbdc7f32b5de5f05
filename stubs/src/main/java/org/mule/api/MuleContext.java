/* Stand-in for the ESB host API (not available here): the running host, as the modules see it. */
package org.mule.api;

import org.mule.api.expression.ExpressionManager;
import org.mule.api.registry.MuleRegistry;
import org.mule.api.store.ObjectStoreManager;

public interface MuleContext {

    MuleRegistry getRegistry();

    ObjectStoreManager getObjectStoreManager();

    ExpressionManager getExpressionManager();
}
