/*
 * Produces functional documentation by running a separate Maven build on a pom bundled as a
 * classpath resource. It is enabled by the flag given at construction. generate first checks that
 * the connector has doc/user-manual.adoc and copies a bundled stylesheet to
 * workingDir/target/style.css. It then passes the connector and working directories to the nested
 * build as properties and runs its compile goal. A non-zero exit code or any I/O or invocation
 * error ends in a GenerationException.
 */
package org.mule.devkit.tooling.generator;

import java.io.File;
import java.io.IOException;
import java.io.InputStream;
import java.nio.file.Path;
import java.nio.file.Paths;
import java.util.Collections;
import java.util.Properties;

import org.apache.commons.io.FileUtils;
import org.apache.maven.project.MavenProject;
import org.apache.maven.shared.invoker.DefaultInvocationRequest;
import org.apache.maven.shared.invoker.DefaultInvoker;
import org.apache.maven.shared.invoker.InvocationRequest;
import org.apache.maven.shared.invoker.InvocationResult;
import org.apache.maven.shared.invoker.Invoker;
import org.apache.maven.shared.invoker.MavenInvocationException;
import org.mule.devkit.tooling.exceptions.GenerationException;

public class FunctionalDocGenerator implements Generator {

    /**
     * Kept across calls; each generate overwrites both keys, so a reused instance sends the latest
     * directories.
     */
    private Properties props = new Properties();
    private final boolean process;

    public FunctionalDocGenerator(boolean process) {
        this.process = process;
    }

    @Override
    public boolean shouldGenerate() {
        return process;
    }
    
    @Override
    public void generate(MavenProject project, String workingDir) {
        // The manual must sit at <basedir>/doc/user-manual.adoc, or generation fails before
        // anything is written.
        File adocFile = Paths.get(project.getBasedir().toString(), "doc", "user-manual.adoc").toFile();
        
        if (!adocFile.exists()) {
            throw new GenerationException("user-manual.adoc file does not exist in /doc: expected [" + adocFile.getAbsolutePath() + "] file could not be found.");
        }
        
        try {
            InputStream is = getClass().getResourceAsStream("/functional-style.css");
            // commons-io creates target under workingDir if it is missing before writing the
            // stylesheet.
            FileUtils.copyInputStreamToFile(is, Paths.get(workingDir, "target", "style.css").toFile());
            props.setProperty("connector.dir", project.getBasedir().toString());
            props.setProperty("working.dir", workingDir);

            File pluginPomFile = getPluginPomFile();

            InvocationRequest request = new DefaultInvocationRequest();
            // The nested build receives connector.dir and working.dir as properties and runs only
            // the compile goal of the bundled pom.
            request.setPomFile(pluginPomFile).setProperties(props).setGoals(Collections.singletonList("compile"));

            Invoker invoker = new DefaultInvoker();
            InvocationResult result = invoker.execute(request);
            // The invoker reports build failure through the exit code rather than an exception, so
            // it must be checked here.
            if (result.getExitCode() != 0) {
                throw new GenerationException("Could not generate functional doc | run -Dgenerate.functional=false to skip. Maven exit code: " + result.getExitCode());
            }
        } catch (IOException e) {
            throw new GenerationException("Could not generate functional doc | run -Dgenerate.functional=false to skip. ERROR: " + e.getMessage(), e);
        } catch (MavenInvocationException e) {
            throw new GenerationException("Resource file plugin-pom.xml not found: " + e.getMessage(), e);
        }
    }

    @Override
    public Path getOutputDir(String workingDir) {
        // Resolved against the JVM's current directory when workingDir is relative.
        return Paths.get(workingDir, "functional").toAbsolutePath();
    }

    /**
     * The pom ships as a classpath resource, so it is copied to a temp file the invoker can read
     * by path; the file is deleted when the JVM exits.
     */
    private File getPluginPomFile() throws IOException {
        File pomFile = File.createTempFile("plugin-pom", ".xml");
        pomFile.deleteOnExit();
        FileUtils.copyInputStreamToFile(getClass().getResourceAsStream("/plugin-pom.xml"), pomFile);

        return pomFile;
    }
    
}
