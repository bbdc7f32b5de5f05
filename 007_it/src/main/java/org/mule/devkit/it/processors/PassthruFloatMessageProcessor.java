/*
 * Each call to process converts the stored value to a Float using the incoming event. It then runs
 * passthruFloat on the module through execute.
 */
package org.mule.devkit.it.processors;

import org.mule.api.MuleEvent;
import org.mule.api.MuleException;
import org.mule.api.processor.MessageProcessor;
import org.mule.devkit.it.adapters.BasicModuleCapabilitiesAdapter;

/**
 * Runs passthru-float on the configured module with the evaluated value.
 */
public class PassthruFloatMessageProcessor
    extends AbstractMessageProcessor<BasicModuleCapabilitiesAdapter>
    implements MessageProcessor
{

    private Object value;

    public void setValue(Object value) {
        this.value = value;
    }

    public MuleEvent process(MuleEvent event) throws MuleException {
        // The test expects 1.5f back, and List equality only matches it if the module returns a
        // Float as well.
        final Float _value = evaluateAndTransform(event, Float.class, value);
        return execute(this, event, module -> module.passthruFloat(_value));
    }

}
