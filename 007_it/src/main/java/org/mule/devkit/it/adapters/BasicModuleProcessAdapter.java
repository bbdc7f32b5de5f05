/*
 * Supplies a process template that runs a callback directly against this module instance. The
 * template ignores the message processor and event it is given, adds no retry or wrapping, and
 * lets the callback's result or exception pass straight back to the caller.
 */
package org.mule.devkit.it.adapters;

import org.mule.api.MuleEvent;
import org.mule.api.process.ProcessAdapter;
import org.mule.api.process.ProcessCallback;
import org.mule.api.process.ProcessTemplate;
import org.mule.api.processor.MessageProcessor;

/**
 * A <code>BasicModuleProcessAdapter</code> is a wrapper around {@link BasicModule } that adapts the component to implement {@link org.mule.api.process.ProcessAdapter}.
 */
public class BasicModuleProcessAdapter
    extends BasicModuleLifecycleAdapter
    implements ProcessAdapter<BasicModuleCapabilitiesAdapter>
{


    public<P >ProcessTemplate<P,BasicModuleCapabilitiesAdapter> getProcessTemplate() {
        // Held in a final local so the anonymous template hands this same instance to every
        // callback it runs.
        final BasicModuleCapabilitiesAdapter object = this;
        return new ProcessTemplate<P,BasicModuleCapabilitiesAdapter>() {


            public P execute(ProcessCallback<P,BasicModuleCapabilitiesAdapter> processCallback, MessageProcessor messageProcessor, MuleEvent event)
                throws Exception
            {
                return processCallback.process(object);
            }

        }
        ;
    }

}
