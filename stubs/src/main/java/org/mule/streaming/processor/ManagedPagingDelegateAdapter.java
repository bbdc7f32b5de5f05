/* Stand-in for the ESB host API (not available here): fetches each page of a provider-aware delegate through the module's process template, so every page gets a connection. */
package org.mule.streaming.processor;

import java.util.List;
import org.mule.api.MuleEvent;
import org.mule.api.devkit.ProcessTemplate;
import org.mule.api.processor.MessageProcessor;
import org.mule.security.oauth.callback.ProcessCallback;
import org.mule.streaming.PagingDelegate;
import org.mule.streaming.ProviderAwarePagingDelegate;

public class ManagedPagingDelegateAdapter<T> implements PagingDelegate<T> {

    private final ProviderAwarePagingDelegate delegate;
    private final ProcessTemplate<Object, Object> processTemplate;
    private final List<Class<? extends Exception>> managedExceptions;
    private final boolean isProtected;
    private final MessageProcessor messageProcessor;
    private final MuleEvent event;

    public ManagedPagingDelegateAdapter(ProviderAwarePagingDelegate delegate, ProcessTemplate<Object, Object> processTemplate,
            List<Class<? extends Exception>> managedExceptions, boolean isProtected, MessageProcessor messageProcessor, MuleEvent event) {
        this.delegate = delegate;
        this.processTemplate = processTemplate;
        this.managedExceptions = managedExceptions;
        this.isProtected = isProtected;
        this.messageProcessor = messageProcessor;
        this.event = event;
    }

    @Override
    @SuppressWarnings("unchecked")
    public List<T> getPage() throws Exception {
        return (List<T>) run(true);
    }

    @Override
    public int getTotalResults() throws Exception {
        return (Integer) run(false);
    }

    @Override
    public void close() throws Exception {
        delegate.close();
    }

    private Object run(final boolean page) throws Exception {
        return processTemplate.execute(new ProcessCallback<Object, Object>() {
            @Override
            @SuppressWarnings("unchecked")
            public Object process(Object provider) throws Exception {
                return page ? delegate.getPage(provider) : delegate.getTotalResults(provider);
            }

            @Override
            public List<Class<? extends Exception>> getManagedExceptions() {
                return managedExceptions;
            }

            @Override
            public boolean isProtected() {
                return isProtected;
            }
        }, messageProcessor, event);
    }
}
