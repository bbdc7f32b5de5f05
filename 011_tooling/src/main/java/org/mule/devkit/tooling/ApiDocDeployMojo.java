/*
 * Publishes a connector's javadoc output to the repository's gh-pages branch, under a folder named
 * after the project version, as the Maven goal "pack". execute drives the run: it rejects a
 * missing target/apidocs folder or a SNAPSHOT/RC version, finds the git root and asks for
 * credentials. On gh-pages it either collects the existing version folders (merge) or clears the
 * branch, then returns to the base branch to run the generators with the full version list. Back
 * on gh-pages it copies apidocs and the output under target into the version folder, commits, and
 * pushes only when asked. workingDir, apidocDir and versions are filled during execute, and the
 * helper methods read them, so the helpers depend on execute having set them first.
 */
package org.mule.devkit.tooling;

import java.io.File;
import java.io.IOException;
import java.io.InputStream;
import java.nio.file.Files;
import java.nio.file.Path;
import java.nio.file.Paths;
import java.util.ArrayList;
import java.util.List;

import org.apache.commons.io.FileUtils;
import org.apache.commons.lang.StringUtils;
import org.apache.maven.plugin.AbstractMojo;
import org.apache.maven.plugin.MojoExecutionException;
import org.apache.maven.plugin.MojoFailureException;
import org.apache.maven.plugins.annotations.Mojo;
import org.apache.maven.plugins.annotations.Parameter;
import org.apache.maven.project.MavenProject;
import org.mule.devkit.tooling.generator.DemoFileGenerator;
import org.mule.devkit.tooling.generator.FunctionalDocGenerator;
import org.mule.devkit.tooling.generator.Generator;
import org.mule.devkit.tooling.generator.IndexPageGenerator;
import org.mule.devkit.tooling.model.Version;

@Mojo(name = "pack")
public class ApiDocDeployMojo extends AbstractMojo {

    private static final String APIDOCS = "apidocs";

    /**
     * When false, the docs commit stays local and nothing is pushed.
     */
    @Parameter(defaultValue = "false", property = "push")
    private Boolean push;

    /**
     * Optional subfolder that holds the version folders. For example, with prefix "docs" and
     * version "2.1.0" the docs go to <git root>/docs/2.1.0, while index.html stays at the root.
     */
    @Parameter(defaultValue = "", property = "prefix")
    private String prefix;

    @Parameter(defaultValue = "${project}", required = true)
    private MavenProject project;

    @Parameter(defaultValue = "true", required = true, property = "generate.functional")
    private boolean hasFunctional;

    /**
     * May be switched to false at runtime when the user agrees to override a gh-pages branch that
     * breaks the convention.
     */
    @Parameter(defaultValue = "true", required = true, property = "merge")
    private boolean merge;

    /**
     * Holds the earlier versions when merging, plus the current one; the index page generator is
     * built from this list.
     */
    private final List<Version> versions = new ArrayList<>();

    /**
     * Git repository root, which can be a parent of the project base directory when the project is
     * a module.
     */
    private Path workingDir;

    private Path apidocDir;

    @Override
    public void execute() throws MojoExecutionException, MojoFailureException {
        // Absolute path of <build dir>/apidocs, so a javadoc run must come before this goal.
        apidocDir = Paths.get(project.getBuild().getDirectory(), APIDOCS).toAbsolutePath();

        if (!apidocDir.toFile().exists()) {
            throw new MojoFailureException("Error while searching for apidocs: " + apidocDir + " dir not found. " +
                                           "Run mvn javadoc:javadoc to generate the connector apidocs");
        }
        // The match is case-sensitive and on substrings, so "1.0.0-RC1" and "1.0-SNAPSHOT" are
        // rejected while "1.0.0-rc1" passes.
        if (project.getVersion().contains("SNAPSHOT") || project.getVersion().contains("RC")) {
            throw new MojoFailureException("Version must be final. SNAPSHOT or RC versions cannot be upload");
        }

        workingDir = findWorkingDir();

        System.console().printf("Username: ");
        String user = System.console().readLine();
        System.console().printf("Password: ");
        // readPassword reads without echoing the input.
        String password = new String(System.console().readPassword());

        GitService service = new GitService(workingDir, user, password);

        try {
            String projectDirName = project.getBasedir().getName();
            // The project's own directory name is passed so that, if gh-pages has to be created,
            // clearing the new branch keeps this directory.
            service.checkoutGhPages(projectDirName);

            // The convention is only checked when merging, because a non-merge run clears the
            // branch anyway.
            if (!isFollowingConvention() && merge) {
                getLog().warn("gh-pages branch is not following the connector-doc convention. Check out the plugin docs");
                merge = askForOverride(service);
            }

            if (merge) {
                getLog().info("Merging with previous content");
                // The current version is left out here because it is added separately below, so it
                // is never listed twice.
                versions.addAll(getOldVersions());
            } else {
                getLog().info("Cleaning previous content");
                service.cleanDir(workingDir.toFile(), projectDirName);
            }

            // Generators run on the base branch, where the project sources are.
            service.checkoutBase();

            // This must come before getGenerators, which hands this same list to the index page
            // generator.
            versions.add(getCurrentVersion());

            for (Generator generator : getGenerators()) {
                if (generator.shouldGenerate()) {
                    getLog().info("Executing " + generator.getClass().getSimpleName());
                    generator.generate(project, workingDir.toString());
                }
            }

            service.checkoutGhPages(projectDirName);
            // The version folder is prepared on gh-pages and then filled with apidocs and the
            // output under target.
            unpackFiles(createNewVersionFolder(service));

            // When the project is a module below the git root, its directory is unstaged so the
            // commit holds only docs.
            if (!projectDirName.equals(workingDir.toFile().getName())) {
                service.remove(projectDirName);
            }
            // Generated output sits under <git root>/target and has already been copied, so it is
            // kept out of the commit.
            service.remove("target");
            service.addAll();
            getLog().info("Generating commit with the docs update");
            service.commit("Update docs - Version " + project.getVersion());
            if (push) {
                getLog().info("Pushing changes");
                service.push();
            }
        } finally {
            // Always returns to the branch that was checked out at start, even if generation or
            // git fails, and then releases the repository.
            service.checkoutBase();
            service.close();
        }
    }

    private Path findWorkingDir() {
        File workingDir = project.getBasedir();
        int tries = 0;

        // Climbs at most three parents. For example, from /repo/a/b with .git in /repo, it stops
        // at /repo after two steps.
        while (!new File(workingDir, ".git").exists() && tries < 3) {
            workingDir = workingDir.getParentFile();
            tries++;
        }
        return workingDir.toPath();
    }

    private Version getCurrentVersion() {
        return Version.getBuilder().setVersion(project.getVersion()).hasFunctionalDoc(hasFunctional)
                .setDemos(getDemoNames(project.getBasedir())).build();
    }

    private List<Version> getOldVersions() throws MojoExecutionException {
        final List<Version> oldVersions = new ArrayList<>();
        // Version folders are found under the prefix when one is set, otherwise at the root.
        File[] files = getVersionsDir().listFiles();

        if (files != null) {
            for (File file : files) {
                if (file.isDirectory() && isVersionName(file.getName())) {
                    // Skips a folder with the current version name, compared case-insensitively.
                    if (!file.getName().equalsIgnoreCase(project.getVersion())) {
                        oldVersions.add(Version.getBuilder().setVersion(file.getName())
                                .hasFunctionalDoc(hasFunctionalDocFolder(file)).setDemos(getDemoNames(file)).build());
                    }
                }
            }
        }
        return oldVersions;
    }

    private List<String> getDemoNames(File versionDir) {
        final List<String> demos = new ArrayList<>();
        File demoDir = Paths.get(versionDir.getAbsolutePath(), "demo").toFile();

        if (demoDir.exists()) {
            File[] files = demoDir.listFiles();

            if (files != null) {
                for (File demo : files) {
                    // A demo folder is listed by its archive name, e.g. "foo" becomes "foo.zip";
                    // an archive already published on gh-pages keeps its name.
                    demos.add(demo.isDirectory() ? demo.getName() + ".zip" : demo.getName());
                }
            }
        }
        return demos;
    }

    /**
     * A version counts as having functional docs when it has a "functional" subfolder.
     */
    private Boolean hasFunctionalDocFolder(File versionDir) {
        return new File(versionDir.getAbsolutePath().concat(File.separator + "functional")).exists();
    }

    private boolean askForOverride(GitService service) throws MojoExecutionException {
        System.console().printf("[INFO] Do you want to override all the information? all the previous content will be erased y/n: ");
        String answer = System.console().readLine();
        // Re-prompts until the answer starts with a lowercase "y" or "n"; "yes" and "no" are
        // accepted, but "Y" is not.
        while (!answer.startsWith("y") && !answer.startsWith("n")) {
            System.console().printf("[WARNING] y/n: ");
            answer = System.console().readLine();
        }
        // On "n" the run stops on the base branch. On "y" the method returns false, which turns
        // merge off so the branch is cleared.
        if (answer.startsWith("n")) {
            service.checkoutBase();
            throw new RuntimeException("Interrupted by the user. Make gh-pages branch follow the convention or override the content");
        }
        return false;
    }

    private File createNewVersionFolder(GitService service) throws MojoFailureException {
        Path versionDir;

        if (!StringUtils.isBlank(prefix)) {
            versionDir = Paths.get(workingDir.toString(), prefix, project.getVersion());
        } else {
            versionDir = Paths.get(workingDir.toString(), project.getVersion());
        }
        try {
            // A new version creates its folder. An existing one is git-removed instead, so the
            // fresh copy replaces the old files rather than mixing with them.
            if (!versionDir.toFile().exists()) {
                Files.createDirectories(versionDir);
                getLog().info("Folder created: " + versionDir.toString());
            } else {
                String removePattern = versionDir.getFileName().toString();
                // The removal path is relative to the git root, for example "docs/2.1.0" with a
                // prefix or "2.1.0" without.
                service.remove(StringUtils.isBlank(prefix) ? removePattern : prefix + File.separator + removePattern );
            }
        } catch (IOException e) {
            throw new MojoFailureException("Could not create version " + project.getVersion() + " folder: " + e.getMessage(), e);
        }
        return versionDir.toFile();
    }

    private List<Generator> getGenerators() {
        List<Generator> generators = new ArrayList<>();
        // Generators run in this order, and each decides through shouldGenerate whether it runs.
        generators.add(new FunctionalDocGenerator(hasFunctional));
        generators.add(new DemoFileGenerator(getCurrentVersion()));
        // The prefix is handed over with a trailing slash, for example "docs/", or as an empty
        // string.
        generators.add(new IndexPageGenerator(versions, StringUtils.isBlank(prefix) ? "" : prefix + "/"));
        return generators;
    }

    private void unpackFiles(File versionDir) throws MojoFailureException {
        getLog().info("Unpacking generated files");
        try {
            File generatedSources = new File(workingDir.toFile(), "target");
            // apidocs are always copied, while demo and functional output are copied only if they
            // were generated.
            FileUtils.copyDirectory(apidocDir.toFile(), new File(versionDir, APIDOCS));
            File generatedDemoDir = new File(generatedSources, "demo");
            if (generatedDemoDir.exists()) {
                FileUtils.copyDirectory(generatedDemoDir, new File(versionDir, "demo"));
            }
            File generatedFunctionalDir = new File(generatedSources, "functional");
            if (hasFunctional && generatedFunctionalDir.exists()) {
                FileUtils.copyDirectory(generatedFunctionalDir, new File(versionDir, "functional"));
            }

            // Copy generated index
            File generatedIndex = new File(generatedSources, "index.html");
            // index.html goes to the git root and replaces any earlier index, since it is rebuilt
            // from all versions.
            FileUtils.copyFile(generatedIndex, new File(workingDir.toFile(), "index.html"));

            // Copy static resources (css, js, image, ...)
            String[] RESOURCE_FILES = new String[] { "index.png", "index.js", "index.css", "icon.png" };
            for (String resource : RESOURCE_FILES) {
                File resourceFile = new File(workingDir.toFile(), resource);
                // Static resources are written only when absent, so copies already on gh-pages are
                // kept; they are loaded from the classpath root of the plugin.
                if (!resourceFile.exists()) {
                    InputStream resourceAsStream = getClass().getResourceAsStream("/" + resource);
                    FileUtils.copyInputStreamToFile(resourceAsStream, resourceFile);
                }
            }
        } catch (IOException e) {
            throw new MojoFailureException("Error while unpacking generated files : " + e.getMessage(), e);
        }
    }

    /**
     * Version folders sit at the repository root, or below the prefix when one is set.
     */
    private File getVersionsDir() {
        return StringUtils.isBlank(prefix) ? workingDir.toFile() : new File(workingDir.toFile(), prefix);
    }

    /**
     * The convention requires at least one version folder (below the prefix when one is set),
     * and index.html and index.css at the repository root. Only index.css is matched
     * case-insensitively.
     */
    private boolean isFollowingConvention() throws MojoExecutionException {
        Boolean hasVersions = false;
        Boolean hasIndexHTML = false;
        Boolean hasIndexCss = false;
        // files lists the git root, where the index files are checked; versionNames lists the
        // versions folder, which is null when a set prefix folder does not exist and then counts
        // as no versions.
        File[] files = workingDir.toFile().listFiles();
        String[] versionNames = getVersionsDir().list();

        if (files != null) {
            for (String name : versionNames != null ? versionNames : new String[0]) {
                if (isVersionName(name)) {
                    hasVersions = true;
                }
            }
            for (File file : files) {
                if ("index.html".equals(file.getName())) {
                    hasIndexHTML = true;
                }
                if ("index.css".equalsIgnoreCase(file.getName())) {
                    hasIndexCss = true;
                }
            }
            return hasIndexCss && hasIndexHTML && hasVersions;
        }
        // Reached only when the git root itself cannot be listed.
        throw new MojoExecutionException("Error while retrieving files in Convention Searcher");
    }

    private boolean isVersionName(String name) {
        return name.matches("\\d+\\.\\d+\\.*\\d*");
    }
}
