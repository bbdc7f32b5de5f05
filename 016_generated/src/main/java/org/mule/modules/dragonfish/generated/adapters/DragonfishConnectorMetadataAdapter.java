/*
 * Reports fixed module metadata to Mule by returning string constants through the MetadataAware
 * getters, stacked on top of the capabilities adapter.
 */
package org.mule.modules.dragonfish.generated.adapters;

import org.mule.api.MetadataAware;

public class DragonfishConnectorMetadataAdapter
    extends DragonfishConnectorCapabilitiesAdapter
    implements MetadataAware
{

    /**
     * Each getter below returns one of these constants unchanged, so the reported values change
     * only by editing them here.
     */
    private final static String MODULE_NAME = "Dragonfish";
    private final static String MODULE_VERSION = "1.0.0";
    private final static String DEVKIT_VERSION = "3.9.1";
    private final static String DEVKIT_BUILD = "UNNAMED.2797.33dc1d7";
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
