/*
 * Turns the stored value into a BigInteger for the current event. It then runs the module's
 * passthruBigInteger inside execute, and process returns execute's event unchanged.
 */
package org.mule.devkit.it.processors;

import java.math.BigInteger;

import org.mule.api.MuleEvent;
import org.mule.api.MuleException;
import org.mule.api.processor.MessageProcessor;
import org.mule.devkit.it.adapters.BasicModuleCapabilitiesAdapter;

/**
 * Runs passthru-big-integer on the configured module with the evaluated value.
 */
public class PassthruBigIntegerMessageProcessor
    extends AbstractMessageProcessor<BasicModuleCapabilitiesAdapter>
    implements MessageProcessor
{

    private Object value;

    public void setValue(Object value) {
        this.value = value;
    }

    public MuleEvent process(MuleEvent event) throws MuleException {
        // The converted value is declared final so the lambda below can capture it, since Java
        // only lets lambdas read effectively final locals.
        final BigInteger _value = evaluateAndTransform(event, BigInteger.class, value);
        return execute(this, event, module -> module.passthruBigInteger(_value));
    }

}
