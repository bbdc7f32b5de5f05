/*
 * Converts the stored value to a BigDecimal with evaluateAndTransform on every call to process. It
 * then passes that number to the module through execute, and process returns the event that
 * execute returns.
 */
package org.mule.devkit.it.processors;

import java.math.BigDecimal;

import org.mule.api.MuleEvent;
import org.mule.api.MuleException;
import org.mule.api.processor.MessageProcessor;
import org.mule.devkit.it.adapters.BasicModuleCapabilitiesAdapter;

/**
 * Runs passthru-big-decimal on the configured module with the evaluated value.
 */
public class PassthruBigDecimalMessageProcessor
    extends AbstractMessageProcessor<BasicModuleCapabilitiesAdapter>
    implements MessageProcessor
{

    /**
     * Kept as a plain Object and converted only inside process, so the conversion uses whichever
     * event is being processed.
     */
    private Object value;

    public void setValue(Object value) {
        this.value = value;
    }

    public MuleEvent process(MuleEvent event) throws MuleException {
        final BigDecimal _value = evaluateAndTransform(event, BigDecimal.class, value);
        return execute(this, event, module -> module.passthruBigDecimal(_value));
    }

}
