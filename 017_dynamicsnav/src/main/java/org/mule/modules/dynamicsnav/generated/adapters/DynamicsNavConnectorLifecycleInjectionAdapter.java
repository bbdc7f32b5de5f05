package org.mule.modules.dynamicsnav.generated.adapters;

import org.mule.api.lifecycle.Initialisable;
import org.mule.api.lifecycle.InitialisationException;

/**
 * Lifecycle of the connector; the connector declares no lifecycle methods of its own.
 */
@SuppressWarnings("all")
public class DynamicsNavConnectorLifecycleInjectionAdapter
    extends DynamicsNavConnectorMetadataAdapter
    implements Initialisable
{

    @Override
    public void initialise()
        throws InitialisationException
    {
    }

}
