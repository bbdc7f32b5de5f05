/*
 * Tells the host which capabilities the connector has: lifecycle support and nothing else.
 */
package org.mule.modules.dynamicsnav.generated.adapters;

import org.mule.api.devkit.capability.Capabilities;
import org.mule.api.devkit.capability.ModuleCapability;
import org.mule.modules.dynamicsnav.DynamicsNavConnector;

/**
 * Reports the capabilities of the connector: lifecycle only.
 */
@SuppressWarnings("all")
public class DynamicsNavConnectorCapabilitiesAdapter
    extends DynamicsNavConnector
    implements Capabilities
{

    public boolean isCapableOf(ModuleCapability capability) {
        if (capability == ModuleCapability.LIFECYCLE_CAPABLE) {
            return true;
        }
        // Every other capability is reported as unsupported.
        return false;
    }

}
