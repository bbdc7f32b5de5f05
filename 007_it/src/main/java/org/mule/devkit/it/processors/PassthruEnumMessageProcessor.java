/*
 * Converts the stored mode to the Mode enum for each event. It then hands that enum to the
 * module's passthruEnum inside execute.
 */
package org.mule.devkit.it.processors;

import org.mule.api.MuleEvent;
import org.mule.api.MuleException;
import org.mule.api.processor.MessageProcessor;
import org.mule.devkit.it.BasicModule.Mode;
import org.mule.devkit.it.adapters.BasicModuleCapabilitiesAdapter;

/**
 * Runs passthru-enum on the configured module with the evaluated mode.
 */
public class PassthruEnumMessageProcessor
    extends AbstractMessageProcessor<BasicModuleCapabilitiesAdapter>
    implements MessageProcessor
{

    private Object mode;

    public void setMode(Object mode) {
        this.mode = mode;
    }

    public MuleEvent process(MuleEvent event) throws MuleException {
        // An unknown name such as SIDEWAYS makes this throw a TransformerException whose message
        // starts "ModeEnumTransformer could not transform". Because that happens here, the module
        // is never called.
        final Mode _mode = evaluateAndTransform(event, Mode.class, mode);
        return execute(this, event, module -> module.passthruEnum(_mode));
    }

}
