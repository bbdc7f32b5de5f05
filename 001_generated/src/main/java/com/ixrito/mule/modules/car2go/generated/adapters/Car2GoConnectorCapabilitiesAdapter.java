/*
 * Extends the connector with a capability query that reports lifecycle support and nothing else.
 */
package com.ixrito.mule.modules.car2go.generated.adapters;

import com.ixrito.mule.modules.car2go.Car2GoConnector;

import org.mule.api.devkit.capability.Capabilities;
import org.mule.api.devkit.capability.ModuleCapability;

public class Car2GoConnectorCapabilitiesAdapter
    extends Car2GoConnector
    implements Capabilities
{


    /**
     * Returns true if this module implements such capability
     */
    public boolean isCapableOf(ModuleCapability capability) {
        // Any other capability, including null, falls through to false, so only LIFECYCLE_CAPABLE
        // yields true.
        if (capability == ModuleCapability.LIFECYCLE_CAPABLE) {
            return true;
        }
        return false;
    }

}
