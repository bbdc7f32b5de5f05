/*
 * Turns the stored value into a Character for the event being processed. The module call runs
 * inside execute, and process returns execute's result.
 */
package org.mule.devkit.it.processors;

import org.mule.api.MuleEvent;
import org.mule.api.MuleException;
import org.mule.api.processor.MessageProcessor;
import org.mule.devkit.it.adapters.BasicModuleCapabilitiesAdapter;

/**
 * Runs passthru-char on the configured module with the evaluated value.
 */
public class PassthruCharMessageProcessor
    extends AbstractMessageProcessor<BasicModuleCapabilitiesAdapter>
    implements MessageProcessor
{

    private Object value;

    public void setValue(Object value) {
        this.value = value;
    }

    public MuleEvent process(MuleEvent event) throws MuleException {
        // The value is boxed as a Character, not a char, because evaluateAndTransform is typed by
        // the Class token it is given.
        final Character _value = evaluateAndTransform(event, Character.class, value);
        return execute(this, event, module -> module.passthruChar(_value));
    }

}
