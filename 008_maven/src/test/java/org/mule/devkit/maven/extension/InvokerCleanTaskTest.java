/*
 * Checks that InvokerCleanTask.doClean turns a failing nested mvn clean into a RuntimeException
 * whose message carries the exit code.
 */
package org.mule.devkit.maven.extension;

import static org.junit.jupiter.api.Assertions.assertEquals;
import static org.junit.jupiter.api.Assertions.assertThrows;

import java.nio.charset.StandardCharsets;
import java.nio.file.Files;
import java.nio.file.Path;

import org.junit.jupiter.api.Test;
import org.junit.jupiter.api.io.TempDir;

class InvokerCleanTaskTest {

    @TempDir
    Path dir;

    /**
     * Offline, the extension's parent cannot be had, so the clean that would format it fails.
     */
    @Test
    void aFailedCleanIsAnError() throws Exception {
        // A minimal extension pom whose parent must be downloaded.
        Files.write(dir.resolve("pom.xml"), ("<project><modelVersion>4.0.0</modelVersion>"
                + "<parent><groupId>org.mule.extensions</groupId><artifactId>mule-modules-parent</artifactId><version>1.1.0</version></parent>"
                + "<artifactId>foo-extension</artifactId><packaging>mule-extension</packaging></project>").getBytes(StandardCharsets.UTF_8));
        // Offline is true, so the parent cannot be fetched and the run exits with 1.
        RuntimeException failed = assertThrows(RuntimeException.class, () -> InvokerCleanTask.doClean(dir.toFile(), true));
        assertEquals("Error while formatting generated code: mvn clean exited with 1", failed.getMessage());
    }
}
