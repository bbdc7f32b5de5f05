/*
 * Converts the stored value to a Boolean against the current event. The module's
 * passthruComplexBoolean then runs with that Boolean inside execute, and process returns execute's
 * event.
 */
package org.mule.devkit.it.processors;

import org.mule.api.MuleEvent;
import org.mule.api.MuleException;
import org.mule.api.processor.MessageProcessor;
import org.mule.devkit.it.adapters.BasicModuleCapabilitiesAdapter;

/**
 * Runs passthru-complex-boolean on the configured module with the evaluated value.
 */
public class PassthruComplexBooleanMessageProcessor
    extends AbstractMessageProcessor<BasicModuleCapabilitiesAdapter>
    implements MessageProcessor
{

    private Object value;

    public void setValue(Object value) {
        this.value = value;
    }

    public MuleEvent process(MuleEvent event) throws MuleException {
        // The local is final so the lambda can capture it, and the conversion runs before execute,
        // so its failures occur before the module is reached.
        final Boolean _value = evaluateAndTransform(event, Boolean.class, value);
        return execute(this, event, module -> module.passthruComplexBoolean(_value));
    }

}
