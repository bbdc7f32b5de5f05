package org.mule.devkit.it.adapters;

import org.mule.api.Capabilities;
import org.mule.api.Capability;
import org.mule.devkit.it.BasicModule;

/**
 * A <code>BasicModuleCapabilitiesAdapter</code> is a wrapper around {@link BasicModule } that implements {@link org.mule.api.Capabilities}
 */
public class BasicModuleCapabilitiesAdapter
	extends BasicModule
	implements Capabilities
{


    /**
     * Only LIFECYCLE_CAPABLE answers true. Every other capability answers false, and so does null.
     */
    public boolean isCapableOf(Capability capability) {
        // This is an identity comparison, so only that exact constant matches.
        if (capability == Capability.LIFECYCLE_CAPABLE) {
        	return true;
        } else {
        	return false;
        }
    }

}
