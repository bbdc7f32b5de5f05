package org.mule.devkit.maven.extension;

import java.io.File;

/**
 * Finds the Maven installation to invoke.
 */
public abstract class MavenUtils {

    /**
     * The "maven.home" setting (set when Maven runs this code), else MAVEN_HOME or M2_HOME, else
     * null, which lets the invoker fall back on "maven.home" itself.
     */
    public static File resolveMavenHomeDirectory() {
        String home = System.getProperty("maven.home");
        if (home == null) {
            home = System.getenv("MAVEN_HOME") != null ? System.getenv("MAVEN_HOME") : System.getenv("M2_HOME");
        }
        return home == null ? null : new File(home);
    }
}
