package org.mule.devkit.tooling.generator;

import java.io.IOException;
import java.io.PrintWriter;
import java.io.StringWriter;
import java.net.MalformedURLException;
import java.net.URL;
import java.nio.file.Path;
import java.nio.file.Paths;
import java.util.Collections;
import java.util.Comparator;
import java.util.List;

import org.apache.maven.project.MavenProject;
import org.apache.velocity.Template;
import org.apache.velocity.VelocityContext;
import org.apache.velocity.app.VelocityEngine;
import org.apache.velocity.runtime.log.NullLogChute;
import org.apache.velocity.runtime.resource.loader.ClasspathResourceLoader;
import org.mule.devkit.tooling.exceptions.GenerationException;
import org.mule.devkit.tooling.model.Version;

public class IndexPageGenerator implements Generator {

    private static final String INDEX_FILE_NAME = "index.html";

    private final List<Version> versions;

    public IndexPageGenerator(List<Version> versions) {
        this.versions = versions;
    }

    @Override
    public boolean shouldGenerate() {
        return true;
    }

    @Override
    public void generate(MavenProject project, String workingDir) {
        StringWriter writer = renderTemplate(project);

        try {
            // PrintWriter creates or truncates target/index.html; a missing target folder surfaces
            // as an IOException.
            PrintWriter printWriter = new PrintWriter(getOutputDir(workingDir).toFile());
            printWriter.write(writer.toString());
            printWriter.close();
        } catch (IOException e) {
            throw new GenerationException("There was a problem generating the index page: " + e.getMessage(), e);
        }
    }

    @Override
    public Path getOutputDir(String workingDir) {
        return Paths.get(workingDir, "target", INDEX_FILE_NAME);
    }

    private StringWriter renderTemplate(MavenProject project) {
        VelocityEngine ve = new VelocityEngine();
        // Templates load from the classpath, so index.vm must be packaged with this plugin.
        ve.setProperty("resource.loader", "classpath");
        ve.setProperty("classpath.resource.loader.class", ClasspathResourceLoader.class.getName());
        // Velocity's own logging is discarded.
        ve.setProperty("runtime.log.logsystem.class", NullLogChute.class.getName());
        ve.init();

        VelocityContext context = new VelocityContext();
        context.put("versions", orderVersions(versions));
        context.put("connectorName", project.getName());
        // The site link is derived from the SCM URL in the pom.
        context.put("baseURL", repoUrlToDocUrl(project.getScm().getUrl()));

        Template template = ve.getTemplate("index.vm");

        StringWriter writer = new StringWriter();
        template.merge(context, writer);
        return writer;
    }

    /**
     * Sorts the given list in place, so the list passed to the constructor is reordered too.
     */
    private List<Version> orderVersions(List<Version> versions) {
        Comparator<Version> versionComparator = Collections.reverseOrder(new Comparator<Version>() {
            @Override
            public int compare(Version o1, Version o2) {
                // Plain string comparison, reversed: "3.1.0" comes before "3.0.0".
                return o1.getVersion().compareTo(o2.getVersion());
            }
        });

        Collections.sort(versions, versionComparator);

        return versions;
    }

    private String repoUrlToDocUrl(String url) {
        String path;

        try {
            path = new URL(url).getPath();
        } catch (MalformedURLException e) {
            throw new GenerationException("Error while transforming URL. Please check the SCM in the pom.xml " + e.getMessage(), e);
        }

        String owner = null;
        String name = null;

        for (String segment : path.split("/")) {
            if (segment.length() > 0) {
                if (owner == null) {
                    owner = segment;
                } else if (name == null) {
                    name = segment;
                } else {
                    break;
                }
            }
        }

        // A path with fewer than two segments leaves "null" in place of each missing part.
        return String.format("%s.github.io/%s", owner, name);
    }
}
