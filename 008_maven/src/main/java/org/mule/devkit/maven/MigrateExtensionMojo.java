/*
 * Migrate goal: execute runs four steps in a fixed order. It copies the project, writes the pom,
 * migrates the copied sources and, only when formatting, cleans. The order matters because the
 * annotation processor works on the copies in the extension folder and the clean needs the new
 * pom. migrateSources runs the system Java compiler in annotation-processing-only mode with the
 * module processor, logs every compiler diagnostic and then decides failure. Unchecked errors from
 * the pom and clean helpers are rewrapped as MojoExecutionException, so Maven reports them as
 * build errors.
 */
package org.mule.devkit.maven;

import java.io.File;
import java.io.IOException;
import java.util.ArrayList;
import java.util.Arrays;
import java.util.Collection;
import java.util.Collections;
import java.util.List;

import javax.tools.Diagnostic;
import javax.tools.DiagnosticCollector;
import javax.tools.JavaCompiler;
import javax.tools.JavaFileObject;
import javax.tools.StandardJavaFileManager;
import javax.tools.ToolProvider;

import org.apache.commons.io.FileUtils;
import org.apache.maven.artifact.DependencyResolutionRequiredException;
import org.apache.maven.execution.MavenSession;
import org.apache.maven.plugin.AbstractMojo;
import org.apache.maven.plugin.MojoExecutionException;
import org.apache.maven.plugin.MojoFailureException;
import org.apache.maven.plugins.annotations.Mojo;
import org.apache.maven.plugins.annotations.Parameter;
import org.apache.maven.plugins.annotations.ResolutionScope;
import org.apache.maven.project.MavenProject;
import org.mule.devkit.apt.ModuleAnnotationProcessor;
import org.mule.devkit.maven.extension.ExtensionPomGenerator;
import org.mule.devkit.maven.extension.ExtensionStructureGenerator;
import org.mule.devkit.maven.extension.InvokerCleanTask;

/**
 * Migrates a module project into an extension project: copies the project into the extension
 * folder (never over a file already there), writes the extension pom there, runs the module
 * annotation processor over the copied sources with the project's compile classpath, so the copies
 * are rewritten in place and the extension classes written beside them, and, when formatting, runs
 * {@code mvn clean} on the copy, which runs the formatter the new pom binds to clean.
 */
@Mojo(name = "migrate", requiresDependencyResolution = ResolutionScope.COMPILE)
public class MigrateExtensionMojo extends AbstractMojo {

    /**
     * Defaults to an extension folder inside the build directory; because the copy never
     * overwrites, files already there, such as sources migrated by an earlier run, survive a
     * rerun.
     */
    @Parameter(property = "extensionDirectory", defaultValue = "${project.build.directory}/extension")
    private File extensionDirectory;

    /**
     * Adds the formatter to the new pom and runs it, which builds the new pom: only where its
     * parent can be had.
     */
    @Parameter(property = "format", defaultValue = "false")
    private boolean format;

    /**
     * Leaves the test sources out of the copy.
     */
    @Parameter(property = "skipTests", defaultValue = "true")
    private boolean skipTests;

    /**
     * Injected read-only; supplies the base directory and the compile classpath, which is resolved
     * because the goal declares compile-scope dependency resolution.
     */
    @Parameter(defaultValue = "${project}", readonly = true)
    private MavenProject project;

    /**
     * Read only for its offline flag, which is passed on to the nested clean.
     */
    @Parameter(defaultValue = "${session}", readonly = true)
    private MavenSession session;

    @Override
    public void execute() throws MojoExecutionException, MojoFailureException {
        File basedir = project.getBasedir();
        // Must run first: migrateSources and the pom step both work inside extensionDirectory, not
        // in the module project.
        ExtensionStructureGenerator.copyProjectStructure(basedir, extensionDirectory, getLog(), skipTests);
        try {
            // The generator reads the module pom from basedir and signals failure with a
            // RuntimeException, as a pom without a parent shows in its test; the message is kept
            // when rewrapping.
            ExtensionPomGenerator.generate(basedir, extensionDirectory, format);
        } catch (RuntimeException e) {
            throw new MojoExecutionException(e.getMessage(), e);
        }
        // Only the main sources are processed; test sources copied when skipTests is false are
        // left as they are.
        migrateSources(new File(extensionDirectory, "src/main/java"));
        if (format) {
            try {
                // Forwarding the offline flag keeps the nested Maven run offline too; offline, a
                // parent that is not available locally makes the clean exit non-zero, which
                // surfaces here as a RuntimeException.
                InvokerCleanTask.doClean(extensionDirectory, session.isOffline());
            } catch (RuntimeException e) {
                throw new MojoExecutionException(e.getMessage(), e);
            }
        }
        getLog().info("Extension written to " + extensionDirectory);
    }

    /**
     * Splits failures into MojoFailureException, for project problems such as no sources or errors
     * in the sources, and MojoExecutionException, for environment problems such as no compiler or
     * an unresolved classpath.
     */
    private void migrateSources(File sourceDirectory) throws MojoExecutionException, MojoFailureException {
        // Recursive listing of .java files only; the directory check turns a missing source folder
        // into the empty case instead of passing it to listFiles.
        Collection<File> sources = sourceDirectory.isDirectory()
                ? FileUtils.listFiles(sourceDirectory, new String[]{"java"}, true) : Collections.<File>emptyList();
        if (sources.isEmpty()) {
            throw new MojoFailureException("No module sources in " + sourceDirectory);
        }
        // Returns null when running on a runtime that ships no compiler.
        JavaCompiler javac = ToolProvider.getSystemJavaCompiler();
        if (javac == null) {
            throw new MojoExecutionException("Migrating the sources needs a JDK's javac");
        }
        List<String> options;
        try {
            // -proc:only runs the processors without writing class files; the classpath is the
            // compile elements joined by the platform separator, e.g. a.jar:b.jar on Unix; the -A
            // option points the processor's output at the same source folder, so generated files
            // land beside the copies.
            options = new ArrayList<String>(Arrays.asList("-proc:only", "-classpath",
                    String.join(File.pathSeparator, project.getCompileClasspathElements()),
                    "-A" + ModuleAnnotationProcessor.OUTPUT_DIRECTORY + "=" + sourceDirectory.getAbsolutePath()));
        } catch (DependencyResolutionRequiredException e) {
            throw new MojoExecutionException("The project's classpath is not resolved", e);
        }
        // Collects diagnostics from both the file manager and the task, so nothing goes to
        // standard error.
        DiagnosticCollector<JavaFileObject> diagnostics = new DiagnosticCollector<JavaFileObject>();
        boolean migrated;
        // Closing the file manager can throw IOException, which the catch below handles.
        try (StandardJavaFileManager files = javac.getStandardFileManager(diagnostics, null, null)) {
            JavaCompiler.CompilationTask task = javac.getTask(null, files, diagnostics, options, null, files.getJavaFileObjectsFromFiles(sources));
            // Setting processors explicitly disables discovery from the classpath, so only the
            // module processor runs.
            task.setProcessors(Collections.singletonList(new ModuleAnnotationProcessor()));
            // True only when the run reported no errors.
            migrated = task.call();
        } catch (IOException e) {
            throw new MojoExecutionException("Could not read the module sources", e);
        }
        // Logged before the result check so the failure message can point at the errors above.
        for (Diagnostic<? extends JavaFileObject> diagnostic : diagnostics.getDiagnostics()) {
            // Gives e.g. "Foo.java:12: message"; a diagnostic without a source gets only its
            // message, in the default locale.
            String message = (diagnostic.getSource() == null ? "" : diagnostic.getSource().getName() + ":" + diagnostic.getLineNumber() + ": ")
                    + diagnostic.getMessage(null);
            // Anything other than ERROR, including warnings and notes, goes to the warn level.
            if (diagnostic.getKind() == Diagnostic.Kind.ERROR) {
                getLog().error(message);
            } else {
                getLog().warn(message);
            }
        }
        if (!migrated) {
            throw new MojoFailureException("The module sources could not be migrated; see the errors above");
        }
    }
}
