/*
 * Runs process callbacks directly against this adapter and adds a license check to initialisation.
 * The template from getProcessTemplate ignores the processor, event, filter and message it
 * receives and simply passes this instance to the callback, so no pooling or connection handling
 * happens at this layer. Initialisation runs the inherited initialise first and the license check
 * second.
 */
package org.mule.modules.dynamicsnav.generated.adapters;

import org.mule.api.MuleEvent;
import org.mule.api.MuleMessage;
import org.mule.api.devkit.ProcessAdapter;
import org.mule.api.devkit.ProcessTemplate;
import org.mule.api.lifecycle.Initialisable;
import org.mule.api.lifecycle.InitialisationException;
import org.mule.api.processor.MessageProcessor;
import org.mule.api.routing.filter.Filter;
import org.mule.devkit._3._8._1.internal.lic.LicenseValidatorFactory;
import org.mule.devkit._3._8._1.internal.lic.validator.LicenseValidator;
import org.mule.security.oauth.callback.ProcessCallback;

@SuppressWarnings("all")
public class DynamicsNavConnectorProcessAdapter
    extends DynamicsNavConnectorLifecycleInjectionAdapter
    implements ProcessAdapter<DynamicsNavConnectorCapabilitiesAdapter> , Initialisable
{


    @Override
    public<P >ProcessTemplate<P, DynamicsNavConnectorCapabilitiesAdapter> getProcessTemplate() {
        // Captures this adapter so the anonymous template can hand the same instance to every
        // callback.
        final DynamicsNavConnectorCapabilitiesAdapter object = this;
        return new ProcessTemplate<P,DynamicsNavConnectorCapabilitiesAdapter>() {


            @Override
            public P execute(ProcessCallback<P,DynamicsNavConnectorCapabilitiesAdapter> processCallback, MessageProcessor messageProcessor, MuleEvent event)
                throws Exception
            {
                return processCallback.process(object);
            }

            public P execute(ProcessCallback<P,DynamicsNavConnectorCapabilitiesAdapter> processCallback, Filter filter, MuleMessage message)
                throws Exception
            {
                return processCallback.process(object);
            }

        }
        ;
    }

    @Override
    public void initialise()
        throws InitialisationException
    {
        super.initialise();
        // Placed after super.initialise so that all inherited setup has finished before the
        // license is checked.
        checkMuleLicense();
    }

    private void checkMuleLicense() {
        // The validator is looked up by the connector's display name string.
        LicenseValidator licenseValidator = LicenseValidatorFactory.getValidator("Microsoft Dynamics NAV Connector");
        licenseValidator.checkEnterpriseLicense(true);
    }

}
