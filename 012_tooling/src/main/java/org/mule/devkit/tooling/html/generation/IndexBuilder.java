package org.mule.devkit.tooling.html.generation;

import java.io.File;
import java.io.IOException;
import java.nio.file.Files;
import java.nio.file.Path;
import java.util.ArrayList;
import java.util.Collections;
import java.util.List;
import java.util.Map;

import org.apache.maven.model.Scm;
import org.apache.maven.project.MavenProject;
import org.mule.devkit.tooling.exceptions.GenerationException;
import org.mule.devkit.tooling.exceptions.IndexGenerationException;
import org.mule.devkit.tooling.generator.IndexPageGenerator;
import org.mule.devkit.tooling.model.Version;

/**
 * Writes the site's root index.html with the pack goal's page generator and template.
 */
public class IndexBuilder {

    private final List<String> versions;
    private final String docLink;
    private final String projectName;
    private final Map<String, List<String>> demos;

    /**
     * @param docLink "owner.github.io/repo"
     * @param demos zip names by version
     */
    public IndexBuilder(List<String> versions, String docLink, String projectName, Map<String, List<String>> demos) {
        this.versions = versions;
        this.docLink = docLink;
        this.projectName = projectName;
        this.demos = demos;
    }

    public File generateHtmlFile() throws IndexGenerationException, IOException {
        List<Version> pages = new ArrayList<>();
        for (String version : versions) {
            pages.add(Version.getBuilder().setVersion(version)
                    .setDemos(demos.getOrDefault(version, Collections.<String>emptyList())).build());
        }
        // The generator takes the name and, from the scm url, owner and repository of the project.
        MavenProject project = new MavenProject();
        project.setName(projectName);
        Scm scm = new Scm();
        scm.setUrl("https://github.com/" + docLink.replace(".github.io", ""));
        project.getModel().setScm(scm);

        Path workingDir = Files.createTempDirectory("index");
        Files.createDirectory(workingDir.resolve("target"));
        IndexPageGenerator generator = new IndexPageGenerator(pages, "");
        try {
            generator.generate(project, workingDir.toString());
        } catch (GenerationException e) {
            throw new IndexGenerationException("Could not generate index.html: " + e.getMessage(), e);
        }
        // This goal publishes the docs at the root of each version folder, not under apidocs/.
        Path index = generator.getOutputDir(workingDir.toString());
        Files.writeString(index, Files.readString(index).replace("/apidocs/index.html\"", "/index.html\""));
        return index.toFile();
    }
}
