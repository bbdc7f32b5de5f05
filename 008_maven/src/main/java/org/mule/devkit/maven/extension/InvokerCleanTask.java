package org.mule.devkit.maven.extension;

import java.io.File;
import java.util.ArrayList;
import java.util.Collections;
import java.util.List;

import org.apache.maven.shared.invoker.DefaultInvocationRequest;
import org.apache.maven.shared.invoker.DefaultInvoker;
import org.apache.maven.shared.invoker.InvocationRequest;
import org.apache.maven.shared.invoker.InvocationResult;
import org.apache.maven.shared.invoker.Invoker;
import org.apache.maven.shared.invoker.MavenInvocationException;

/**
 * Runs Maven "clean" on the generated pom. Formatting only happens if the formatter plugin was
 * added to it. A build that fails, or cannot start, is an error.
 */
public abstract class InvokerCleanTask {
    /**
     * Do a maven invocation for formatting using de formatter plugin
     * @param extensiondir directory containing the generated extension
     * @param offline whether Maven runs offline, as the build that migrates does
     * */
    public static void doClean(File extensiondir, boolean offline) {
        final InvocationRequest request = new DefaultInvocationRequest();
        request.setPomFile(new File(extensiondir, "pom.xml"));
        request.setOffline(offline);
        final List<String> mvnParameters = new ArrayList<String>();
        mvnParameters.addAll(Collections.singletonList("clean"));
        request.setGoals(mvnParameters);
        final Invoker invoker = new DefaultInvoker();
        invoker.setMavenHome(MavenUtils.resolveMavenHomeDirectory());
        InvocationResult result;
        try {
            result = invoker.execute(request);
        } catch (MavenInvocationException e) {
            // Only a failure to launch Maven reaches here. A failing build reports through the
            // result of execute instead.
            throw new RuntimeException("Error while formatting generated code",e);
        }
        if (result.getExitCode() != 0) {
            throw new RuntimeException("Error while formatting generated code: mvn clean exited with " + result.getExitCode());
        }
    }
}
