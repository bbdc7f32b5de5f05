/*
 * Writes workingDir/target/index.html listing all documented versions of a connector by merging
 * the classpath template index.vm with Velocity. Each generate call renders the page in memory and
 * only then writes it. Rendering sorts the versions from newest to oldest and passes them to the
 * template. It also passes the project name, the folder prefix, and a site address built from the
 * first two path segments of the pom's SCM URL.
 */
package org.mule.devkit.tooling.generator;

import java.io.IOException;
import java.io.PrintWriter;
import java.io.StringWriter;
import java.net.MalformedURLException;
import java.net.URL;
import java.nio.file.Files;
import java.nio.file.Path;
import java.nio.file.Paths;
import java.util.Collections;
import java.util.Comparator;
import java.util.List;

import org.apache.maven.artifact.versioning.ComparableVersion;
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

    /**
     * Sorted in place on every render, so the caller's list is reordered too.
     */
    private final List<Version> versions;

    private final String prefix;

    /**
     * @param prefix folder of the versions relative to the index, e.g. "docs/", or ""
     */
    public IndexPageGenerator(List<Version> versions, String prefix) {
        this.versions = versions;
        this.prefix = prefix;
    }

    @Override
    public boolean shouldGenerate() {
        // Always true, so the index is rebuilt on every run.
        return true;
    }

    @Override
    public void generate(MavenProject project, String workingDir) {
        // Rendering comes before the file is opened, so a template or SCM error leaves any
        // existing index untouched.
        StringWriter writer = renderTemplate(project);

        try {
            // PrintWriter creates or truncates target/index.html; target is made first when missing,
            // as for a module below the repository root.
            Files.createDirectories(getOutputDir(workingDir).getParent());
            PrintWriter printWriter = new PrintWriter(getOutputDir(workingDir).toFile());
            printWriter.write(writer.toString());
            printWriter.close();
        } catch (IOException e) {
            throw new GenerationException("There was a problem generating the index page: " + e.getMessage(), e);
        }
    }

    @Override
    public Path getOutputDir(String workingDir) {
        // Names the index file itself rather than a folder, which is why generate creates its
        // parent.
        return Paths.get(workingDir, "target", INDEX_FILE_NAME);
    }

    private StringWriter renderTemplate(MavenProject project) {
        VelocityEngine ve = new VelocityEngine();
        // Templates are loaded from the classpath only, and Velocity's own logging is discarded.
        ve.setProperty("resource.loader", "classpath");
        ve.setProperty("classpath.resource.loader.class", ClasspathResourceLoader.class.getName());
        ve.setProperty("runtime.log.logsystem.class", NullLogChute.class.getName());
        ve.init();

        VelocityContext context = new VelocityContext();
        context.put("versions", orderVersions(versions));
        context.put("connectorName", project.getName());
        context.put("prefix", prefix);
        // The site link is derived from the SCM URL in the pom; a missing scm fails as a bad URL.
        context.put("baseURL", repoUrlToDocUrl(project.getScm() == null ? null : project.getScm().getUrl()));

        Template template = ve.getTemplate("index.vm");

        StringWriter writer = new StringWriter();
        template.merge(context, writer);
        return writer;
    }

    private List<Version> orderVersions(List<Version> versions) {
        Comparator<Version> versionComparator = Collections.reverseOrder(new Comparator<Version>() {
            @Override
            public int compare(Version o1, Version o2) {
                // Version order, reversed: "3.10.0" comes before "3.9.0".
                return new ComparableVersion(o1.getVersion()).compareTo(new ComparableVersion(o2.getVersion()));
            }
        });

        // Collections.sort is stable, so entries with equal versions keep their relative order.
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

        // With fewer than two segments the missing parts print as "null"; a ".git" suffix on the
        // repository segment is kept.
        return String.format("%s.github.io/%s", owner, name);
    }
}
