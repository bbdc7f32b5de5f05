/* Stand-in for the ESB host API (not available here): the running host's version, read from this jar's manifest. */
package org.mule.config;

public final class MuleManifest {

    private MuleManifest() {
    }

    public static String getProductVersion() {
        String version = MuleManifest.class.getPackage().getImplementationVersion();
        return version == null ? "unknown" : version;
    }
}
