/*
 * Supplies a process template that runs each callback directly against this adapter. Both execute
 * overloads ignore the processor, event, filter and message they receive and just hand the adapter
 * to the callback, returning what it produces and letting its exceptions propagate.
 */
package org.mule.modules.dragonfish.generated.adapters;

import org.mule.api.MuleEvent;
import org.mule.api.MuleMessage;
import org.mule.api.devkit.ProcessAdapter;
import org.mule.api.devkit.ProcessTemplate;
import org.mule.api.processor.MessageProcessor;
import org.mule.api.routing.filter.Filter;
import org.mule.security.oauth.callback.ProcessCallback;

public class DragonfishConnectorProcessAdapter
    extends DragonfishConnectorLifecycleInjectionAdapter
    implements ProcessAdapter<DragonfishConnectorCapabilitiesAdapter>
{


    public<P >ProcessTemplate<P, DragonfishConnectorCapabilitiesAdapter> getProcessTemplate() {
        // Captured in a final local so the anonymous template can pass the enclosing adapter,
        // typed as the capabilities adapter, to every callback.
        final DragonfishConnectorCapabilitiesAdapter object = this;
        return new ProcessTemplate<P,DragonfishConnectorCapabilitiesAdapter>() {


            @Override
            public P execute(ProcessCallback<P, DragonfishConnectorCapabilitiesAdapter> processCallback, MessageProcessor messageProcessor, MuleEvent event)
                throws Exception
            {
                return processCallback.process(object);
            }

            public P execute(ProcessCallback<P, DragonfishConnectorCapabilitiesAdapter> processCallback, Filter filter, MuleMessage message)
                throws Exception
            {
                return processCallback.process(object);
            }

        }
        ;
    }

}
