/*
 * Reports fixed module, DevKit and minimum Mule version details through MetadataAware, on top of
 * the capabilities adapter. Each getter returns one constant, so changing a reported value means
 * editing the constants below.
 */
package org.mule.modules.dynamicsnav.generated.adapters;

import org.mule.api.MetadataAware;

@SuppressWarnings("all")
public class DynamicsNavConnectorMetadataAdapter
    extends DynamicsNavConnectorCapabilitiesAdapter
    implements MetadataAware
{

    private final static String MODULE_NAME = "Microsoft Dynamics NAV Connector";
    private final static String MODULE_VERSION = "1.0.0-SNAPSHOT";
    private final static String DEVKIT_VERSION = "3.8.1";
    private final static String DEVKIT_BUILD = "develop.2766.00fd851";
    private final static String MIN_MULE_VERSION = "3.7.0";

    @Override
    public String getModuleName() {
        return MODULE_NAME;
    }

    @Override
    public String getModuleVersion() {
        return MODULE_VERSION;
    }

    @Override
    public String getDevkitVersion() {
        return DEVKIT_VERSION;
    }

    @Override
    public String getDevkitBuild() {
        return DEVKIT_BUILD;
    }

    public String getMinMuleVersion() {
        return MIN_MULE_VERSION;
    }

}
