package org.mule.devkit.tooling;

import java.io.File;

import org.codehaus.plexus.util.DirectoryScanner;
import org.mule.devkit.tooling.generator.DemoFileGenerator;

/**
 * File helpers of the deploy goal. Returned paths are relative to the directory given.
 */
public class FIleUtils {

    private static final String ZIP_SUFFIX = ".zip";

    /**
     * Zips each folder of dir into dir/&lt;folder&gt;.zip.
     */
    public static void compressAllFoldersInside(File dir) {
        DemoFileGenerator.zipDemos(dir.getPath(), dir.getPath());
    }

    /**
     * Names of the zip files directly in dir; none when dir is missing.
     */
    public static String[] getZipFiles(File dir) {
        String[] zips = dir.list((parent, name) -> name.endsWith(ZIP_SUFFIX));
        return zips == null ? new String[0] : zips;
    }

    public static String getPrefix(String version) {
        return version + "/";
    }

    /**
     * Files below dir matching includes (all files when none are given) and neither the excludes
     * nor the default excludes.
     */
    public static String[] getFilesToInclude(File dir, String[] includes, String[] excludes) {
        DirectoryScanner scanner = new DirectoryScanner();
        scanner.setBasedir(dir);
        if (includes != null && includes.length > 0) {
            scanner.setIncludes(includes);
        }
        scanner.setExcludes(excludes);
        scanner.addDefaultExcludes();
        scanner.scan();
        return scanner.getIncludedFiles();
    }

    public static void removeAllZipFiles(File dir) {
        for (String zip : getZipFiles(dir)) {
            new File(dir, zip).delete();
        }
    }
}
