/*
 * Copies a project's files into the extension directory while keeping their relative layout. A
 * DirectoryScanner lists the files under srcDir, and each one is copied to the same relative path
 * under extensionDir unless a file already exists there.
 */
package org.mule.devkit.maven.extension;

import java.io.File;
import java.io.IOException;
import java.nio.file.Paths;

import org.apache.commons.io.FileUtils;
import org.apache.commons.lang.StringUtils;
import org.apache.maven.plugin.logging.Log;
import org.apache.maven.shared.utils.io.DirectoryScanner;

public abstract class ExtensionStructureGenerator {


    public static void copyProjectStructure(File srcDir, File extensionDir, Log logger, boolean excludeTests) {
        DirectoryScanner directoryScanner = new DirectoryScanner();
        directoryScanner.setBasedir(srcDir.getAbsolutePath());
        directoryScanner.setIncludes(new String[]{"**"});
        // Build output and IDE settings are always skipped, and test sources are skipped only when
        // excludeTests is set. addDefaultExcludes adds the scanner's usual version-control
        // patterns.
        directoryScanner.setExcludes(excludeTests ? new String[]{"target/", ".idea/", "src/test/java/"} : new String[]{"target/", ".idea/"});
        directoryScanner.addDefaultExcludes();
        directoryScanner.scan();
        for (String filePath : directoryScanner.getIncludedFiles()) {
            File destination = new File(Paths.get(extensionDir.getAbsolutePath(), StringUtils.remove(filePath, srcDir.getAbsolutePath())).toUri());
            copyFile(new File(srcDir, filePath), destination, logger);
        }
    }

    /**
     * An existing destination is kept as it is. A copy failure is logged and skipped, so copying
     * continues with the remaining files.
     */
    private static void copyFile(File origin, File destination, Log logger) {
        if (!destination.exists()) {
            try {
                FileUtils.copyFile(origin, destination);
            } catch (IOException e) {
                e.printStackTrace();
                logger.error(e.getMessage());
            }
        }

    }
}
