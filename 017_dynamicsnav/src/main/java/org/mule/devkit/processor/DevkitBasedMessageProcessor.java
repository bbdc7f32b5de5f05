/*
 * Base class for operation processors. The container sets the module object and the context, and
 * each event goes through process into the subclass's doProcess. Any failure other than a
 * MuleException is wrapped with the operation's name. The lifecycle methods do nothing here.
 * findOrCreate returns whatever module object was set, whatever class or event it is given.
 */
package org.mule.devkit.processor;

import org.mule.api.MuleContext;
import org.mule.api.MuleEvent;
import org.mule.api.MuleException;
import org.mule.api.config.ConfigurationException;
import org.mule.api.context.MuleContextAware;
import org.mule.api.lifecycle.Disposable;
import org.mule.api.lifecycle.Initialisable;
import org.mule.api.lifecycle.InitialisationException;
import org.mule.api.lifecycle.Startable;
import org.mule.api.lifecycle.Stoppable;
import org.mule.api.processor.MessageProcessor;
import org.mule.api.registry.RegistrationException;

/**
 * Base of an operation's message processor: holds the operation name, the configured module object
 * (config-ref) and the context, and runs the subclass's doProcess for each event.
 */
public abstract class DevkitBasedMessageProcessor
    extends ExpressionEvaluatorSupport
    implements MessageProcessor, Initialisable, Startable, Stoppable, Disposable, MuleContextAware
{

    /**
     * Used only in error messages, to name the failing operation.
     */
    private final String operationName;
    /**
     * Set through setModuleObject before processing; findOrCreate fails while it is null.
     */
    private Object moduleObject;
    /**
     * Given by the container through MuleContextAware. Subclasses read it through getMuleContext,
     * for example to evaluate expressions.
     */
    private MuleContext muleContext;

    public DevkitBasedMessageProcessor(String operationName) {
        this.operationName = operationName;
    }

    public void setModuleObject(Object moduleObject) {
        this.moduleObject = moduleObject;
    }

    public void setMuleContext(MuleContext muleContext) {
        this.muleContext = muleContext;
    }

    public MuleContext getMuleContext() {
        return muleContext;
    }

    /**
     * The four lifecycle methods do nothing; subclasses override the ones they need.
     */
    public void initialise() throws InitialisationException {
    }

    public void start() throws MuleException {
    }

    public void stop() throws MuleException {
    }

    public void dispose() {
    }

    /**
     * The configured module object (the connection manager named by config-ref).
     */
    protected Object findOrCreate(Class<?> moduleClass, boolean autoCreate, MuleEvent event)
        throws IllegalAccessException, InstantiationException, ConfigurationException, RegistrationException
    {
        // If no module object has been set, the call fails with a ConfigurationException that
        // names the operation, rather than returning null.
        if (moduleObject == null) {
            throw new ConfigurationException("No configuration is set for " + operationName + " (config-ref)");
        }
        return moduleObject;
    }

    public MuleEvent process(MuleEvent event) throws MuleException {
        try {
            return doProcess(event);
        } catch (MuleException e) {
            throw e;
        } catch (Exception e) {
            // Any other exception is wrapped, keeping its message and its cause.
            throw new MuleException("Failed to invoke " + operationName + ": " + e.getMessage(), e);
        }
    }

    /**
     * Subclasses do the operation's work here and return the resulting event; any exception they
     * throw is handled by process.
     */
    protected abstract MuleEvent doProcess(MuleEvent event) throws Exception;
}
