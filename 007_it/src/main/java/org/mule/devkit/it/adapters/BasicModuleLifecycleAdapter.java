package org.mule.devkit.it.adapters;

import org.mule.api.lifecycle.Disposable;
import org.mule.api.lifecycle.Initialisable;

/**
 * A <code>BasicModuleLifecycleAdapter</code> is a wrapper around {@link org.mule.devkit.it.BasicModule } that takes part in the host's lifecycle.
 * The module declares no lifecycle methods, so both phases have nothing to run.
 */
public class BasicModuleLifecycleAdapter
    extends BasicModuleMetadataAdapater
    implements Initialisable, Disposable
{


    public void initialise() {
    }

    public void dispose() {
    }

}
