/*
 * Lets callers run work against this connector through a process template, with no pooling or
 * connection handling. getProcessTemplate captures the current instance and returns a template
 * whose two execute variants both pass that instance straight to the callback, ignoring the
 * processor, event, filter and message arguments.
 */
package com.ixrito.mule.modules.car2go.generated.adapters;

import org.mule.api.MuleEvent;
import org.mule.api.MuleMessage;
import org.mule.api.devkit.ProcessAdapter;
import org.mule.api.devkit.ProcessTemplate;
import org.mule.api.processor.MessageProcessor;
import org.mule.api.routing.filter.Filter;
import org.mule.security.oauth.callback.ProcessCallback;

public class Car2GoConnectorProcessAdapter
    extends Car2GoConnectorLifecycleInjectionAdapter
    implements ProcessAdapter<Car2GoConnectorCapabilitiesAdapter>
{



    public<P >ProcessTemplate<P, Car2GoConnectorCapabilitiesAdapter> getProcessTemplate() {
        // Held in a final local so the anonymous template can reach this adapter, since this
        // inside the template would mean the template.
        final Car2GoConnectorCapabilitiesAdapter object = this;
        return new ProcessTemplate<P,Car2GoConnectorCapabilitiesAdapter>() {


            @Override
            public P execute(ProcessCallback<P,Car2GoConnectorCapabilitiesAdapter> processCallback, MessageProcessor messageProcessor, MuleEvent event)
                throws Exception
            {
                return processCallback.process(object);
            }

            public P execute(ProcessCallback<P,Car2GoConnectorCapabilitiesAdapter> processCallback, Filter filter,MuleMessage message)
                throws Exception
            {
                return processCallback.process(object);
            }

        }
        ;
    }

}
