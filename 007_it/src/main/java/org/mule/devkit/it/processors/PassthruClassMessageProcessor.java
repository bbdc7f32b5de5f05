/*
 * Converts the stored value to a Class object for each event. It then gives that Class to the
 * module's passthruClass through execute.
 */
package org.mule.devkit.it.processors;

import org.mule.api.MuleEvent;
import org.mule.api.MuleException;
import org.mule.api.processor.MessageProcessor;
import org.mule.devkit.it.adapters.BasicModuleCapabilitiesAdapter;

/**
 * Runs passthru-class on the configured module with the class the evaluated value names.
 */
public class PassthruClassMessageProcessor
    extends AbstractMessageProcessor<BasicModuleCapabilitiesAdapter>
    implements MessageProcessor
{

    private Object value;

    public void setValue(Object value) {
        this.value = value;
    }

    public MuleEvent process(MuleEvent event) throws MuleException {
        // The raw Class.class token gives back a raw Class, which is assigned to Class<?>. The
        // test expects String.class to come back unchanged as a payload.
        final Class<?> _value = evaluateAndTransform(event, Class.class, value);
        return execute(this, event, module -> module.passthruClass(_value));
    }

}
