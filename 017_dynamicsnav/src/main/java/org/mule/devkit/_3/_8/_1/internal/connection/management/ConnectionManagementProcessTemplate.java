package org.mule.devkit._3._8._1.internal.connection.management;

import org.mule.api.MuleContext;
import org.mule.api.MuleEvent;
import org.mule.api.devkit.ProcessTemplate;
import org.mule.api.processor.MessageProcessor;
import org.mule.security.oauth.callback.ProcessCallback;

/**
 * Runs a callback on a pooled connector: takes the connection key for the event, acquires a
 * connector, runs the callback, and releases the connector, or destroys it when the callback failed.
 */
public class ConnectionManagementProcessTemplate<P, A extends ConnectionManagementConnectorAdapter> implements ProcessTemplate<P, A> {

    private final ConnectionManagementConnectionManager<ConnectionManagementConnectionKey, A, ?> manager;

    @SuppressWarnings("unchecked")
    public ConnectionManagementProcessTemplate(ConnectionManagementConnectionManager<?, A, ?> manager, MuleContext muleContext) {
        this.manager = (ConnectionManagementConnectionManager<ConnectionManagementConnectionKey, A, ?>) manager;
    }

    @Override
    public P execute(ProcessCallback<P, A> processCallback, MessageProcessor messageProcessor, MuleEvent event) throws Exception {
        ConnectionManagementConnectionKey key = manager.getConnectionKey(messageProcessor, event);
        A connector = manager.acquireConnection(key);
        P result;
        try {
            result = processCallback.process(connector);
        } catch (Exception e) {
            manager.destroyConnection(key, connector);
            throw e;
        }
        manager.releaseConnection(key, connector);
        return result;
    }
}
