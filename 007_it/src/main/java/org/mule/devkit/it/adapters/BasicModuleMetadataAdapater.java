package org.mule.devkit.it.adapters;

import org.mule.api.MetadataAware;

/**
 * A <code>BasicModuleMetadataAdapater</code> is a wrapper around {@link BasicModule } that implements {@link org.mule.api.MetadataAware}
 */
public class BasicModuleMetadataAdapater
    extends BasicModuleCapabilitiesAdapter
    implements MetadataAware
{

    private static final String MODULE_NAME = "basic";
    private static final String MODULE_VERSION = "1.0";
    private static final String DEVKIT_VERSION = "3.4-SNAPSHOT";
    private static final String DEVKIT_BUILD = "UNKNOWN_BUILDNUMBER";

    /**
     * Provides the name of this module
     * 
     */
    public String getModuleName() {
        // This is a fixed constant, so every instance reports the same name whatever its
        // configuration.
        return MODULE_NAME;
    }

    /**
     * Provides the version of this module
     * 
     */
    public String getModuleVersion() {
        return MODULE_VERSION;
    }

    /**
     * Provides the DevKit version used to build this module
     * 
     */
    public String getDevkitVersion() {
        return DEVKIT_VERSION;
    }

    /**
     * Provides the DevKit build number used to build this module
     * 
     */
    public String getDevkitBuild() {
        // The build value is non-numeric text, so callers cannot parse it as a number.
        return DEVKIT_BUILD;
    }

}
