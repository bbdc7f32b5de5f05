/*
 * Packs each demo folder of a connector project into its own zip archive. The generator holds the
 * Version it was built with and only runs when that version lists demos, while generate works from
 * the folders on disk. It reads the project's demo folder, and for every subfolder zipDemo writes
 * a <name>.zip into workingDir/target/demo. The output folder is created by getOutputDir before
 * any archive is opened. Entry paths come from getDirFiles' recursive listing, made relative to
 * the project base.
 */
package org.mule.devkit.tooling.generator;

import java.io.File;
import java.io.FileInputStream;
import java.io.FileOutputStream;
import java.io.IOException;
import java.nio.file.Files;
import java.nio.file.Path;
import java.nio.file.Paths;
import java.util.ArrayList;
import java.util.List;
import java.util.zip.ZipEntry;
import java.util.zip.ZipOutputStream;

import org.apache.maven.project.MavenProject;
import org.mule.devkit.tooling.exceptions.GenerationException;
import org.mule.devkit.tooling.model.Version;

/**
 * Generates a zip file for each demo of the connector
 */
public class DemoFileGenerator implements Generator {
    private static final String ZIP_SUFFIX = ".zip";
    /**
     * Used both as the source folder under the project base and as the output folder under target.
     */
    private final String DEMO_FOLDER = "demo";

    private Version current;

    public DemoFileGenerator(Version current) {
        this.current = current;
    }

    @Override
    public boolean shouldGenerate() {
        // Decided from the Version's demo list, not from what exists on disk, so a listed demo
        // with no folder yields no archive.
        return !current.getDemos().isEmpty();
    }

    @Override
    public void generate(MavenProject project, String workingDir) {
        // Demos are read from <basedir>/demo, one subfolder per demo.
        String filesDir = Paths.get(project.getBasedir().toString(), DEMO_FOLDER).toString();
        zipDemos(filesDir, getOutputDir(workingDir).toString());
    }

    @Override
    public Path getOutputDir(String workingDir) {
        // workingDir/target is made too when missing, as for a module below the repository root.
        Path output = Paths.get(workingDir, "target", DEMO_FOLDER);

        if (!output.toFile().exists()) {
            try {
                Files.createDirectories(output);
            } catch (IOException e) {
                throw new GenerationException("Could not create demo files generation directory: " + e.getMessage(), e);
            }
        }

        return output;
    }

    /**
     * Compress demos one by one under 'demo' folder.
     *
     * @param dirPath: The directory containing one folder per demo
     * @param outputDir: The directory where the demo's compressed will be generated
     */
    public static void zipDemos(String dirPath, String outputDir) {
        File directory = new File(dirPath);
        // listFiles returns null when the folder does not exist or cannot be read, so a project
        // without demos zips nothing.
        File[] files = directory.listFiles();
        if (null != files) {
            for (File demo : files) {
                // Plain files lying directly in the demo folder are skipped; only subfolders
                // become archives.
                if (demo.isDirectory()) {
                    zipDemo(demo, outputDir);
                }
            }
        }

    }

    /**
     * An archive with the same name already in outputDir is truncated and rewritten.
     */
    private static void zipDemo(File directory, String outputDir) {
        byte[] buffer = new byte[1024];
        try (FileOutputStream fos = new FileOutputStream(outputDir + File.separator + directory.getName() + ZIP_SUFFIX);
             ZipOutputStream zos = new ZipOutputStream(fos)) {

            List<String> fileList = getDirFiles(directory, new ArrayList<String>());
            // The demo's grandparent is the project base, so entry names keep the demo folder
            // prefix.
            Path base = directory.getAbsoluteFile().getParentFile().getParentFile().toPath();
            for (String file : fileList) {
                // Entry names start at the demos folder, e.g. /proj/demo/basic/a.xml gives
                // demo/basic/a.xml.
                ZipEntry ze = new ZipEntry(base.relativize(Paths.get(file).toAbsolutePath()).toString());
                zos.putNextEntry(ze);
                try (FileInputStream in = new FileInputStream(file)) {
                    int len;
                    // read returns -1 at end of file, which stops the loop; a 0-byte read cannot
                    // occur with a non-empty buffer.
                    while ((len = in.read(buffer)) > 0) {
                        zos.write(buffer, 0, len);
                    }
                }
            }
            zos.closeEntry();
            //remember close it
            zos.close();
        } catch (IOException ex) {
            throw new RuntimeException("Could not zip demo. An error occur while writing the file");
        }
    }

    /**
     * Depth-first walk that collects only regular files, so empty subfolders leave no entry in the
     * archive.
     */
    private static List<String> getDirFiles(File node, List<String> fileList) {
        //add file only
        if (node.isFile()) {
            fileList.add(node.getPath());
        }

        if (node.isDirectory()) {
            // File.list gives no ordering guarantee, so entry order in the zip can vary by
            // platform.
            String[] subNode = node.list();
            for (String childName : subNode) {
                File child = new File(node, childName);
                getDirFiles(child, fileList);
            }
        }
        return fileList;
    }

}
