/*
 * Adds module identification on top of the capabilities adapter, answering each MetadataAware
 * getter from a fixed string constant. Nothing is computed at runtime, so changing a reported
 * value means editing the matching constant.
 */
package com.ixrito.mule.modules.car2go.generated.adapters;

import org.mule.api.MetadataAware;

public class Car2GoConnectorMetadataAdapter
    extends Car2GoConnectorCapabilitiesAdapter
    implements MetadataAware
{


    private final static String MODULE_NAME = "Car2Go";
    private final static String MODULE_VERSION = "1.3.0";
    private final static String DEVKIT_VERSION = "3.8.0";
    private final static String DEVKIT_BUILD = "UNNAMED.2762.e3b1307";
    /**
     * Lowest Mule runtime version this module declares support for, reported by getMinMuleVersion.
     */
    private final static String MIN_MULE_VERSION = "3.5.0";

    public String getModuleName() {
        return MODULE_NAME;
    }

    public String getModuleVersion() {
        return MODULE_VERSION;
    }

    public String getDevkitVersion() {
        return DEVKIT_VERSION;
    }

    public String getDevkitBuild() {
        return DEVKIT_BUILD;
    }

    public String getMinMuleVersion() {
        return MIN_MULE_VERSION;
    }

}
