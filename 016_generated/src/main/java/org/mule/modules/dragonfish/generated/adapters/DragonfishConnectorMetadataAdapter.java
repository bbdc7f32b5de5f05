package org.mule.modules.dragonfish.generated.adapters;

import org.mule.api.MetadataAware;

public class DragonfishConnectorMetadataAdapter
    extends DragonfishConnectorCapabilitiesAdapter
    implements MetadataAware
{

    /**
     * The getters below return these same literals directly, so change a value in both places.
     */
    private final static String MODULE_NAME = "Dragonfish";
    private final static String MODULE_VERSION = "1.0.0";
    private final static String DEVKIT_VERSION = "3.9.1";
    private final static String DEVKIT_BUILD = "UNNAMED.2797.33dc1d7";
    private final static String MIN_MULE_VERSION = "3.5.0";

    /**
     * Reports module identity and version values for metadata.
     */
    public String getModuleName() {
        return "Dragonfish";
    }

    public String getModuleVersion() {
        return "1.0.0";
    }

    public String getDevkitVersion() {
        return "3.9.1";
    }

    public String getDevkitBuild() {
        return "UNNAMED.2797.33dc1d7";
    }

    public String getMinMuleVersion() {
        return "3.5.0";
    }

}
