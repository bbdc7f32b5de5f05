package org.mule.devkit.tooling.generator;

import java.nio.file.Path;

import org.apache.maven.project.MavenProject;

/**
 * Each implementation writes one kind of output below the working directory; getOutputDir may name
 * a file rather than a folder.
 */
public interface Generator {

    /**
     * @return true if this implementation generates content
     */
    boolean shouldGenerate();

    /**
     * Implementations will generate their documentation here.
     *
     * @param project    {@link MavenProject}
     * @param workingDir The working directory that will store generated content
     */
    void generate(MavenProject project, String workingDir);

    /**
     * @param workingDir The working directory where generated docs are being stored
     * @return {@link Path} to resource
     */
    Path getOutputDir(String workingDir);
}
