/* Stand-in for the ESB host API (not available here): what a module tells the host about itself. */
package org.mule.api;

public interface MetadataAware {

    String getModuleName();

    String getModuleVersion();

    String getDevkitVersion();

    String getDevkitBuild();
}
