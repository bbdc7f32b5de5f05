/*
 * Builds a small module project holding sources, build output, IDE, SCM and ignore files, copies
 * it twice into an extension folder and compares the sorted relative paths of the regular files.
 * The extension folder already holds a migrated A.java, which checks that the copy leaves existing
 * files untouched.
 */
package org.mule.devkit.maven.extension;

import static org.junit.jupiter.api.Assertions.assertEquals;

import java.io.IOException;
import java.nio.charset.StandardCharsets;
import java.nio.file.Files;
import java.nio.file.Path;
import java.util.Arrays;
import java.util.List;
import java.util.stream.Collectors;
import java.util.stream.Stream;

import org.apache.maven.plugin.logging.SystemStreamLog;
import org.junit.jupiter.api.Test;
import org.junit.jupiter.api.io.TempDir;

/**
 * What of a module project is copied into the extension folder.
 */
class ExtensionStructureGeneratorTest {

    @TempDir
    Path dir;

    @Test
    void copiesTheProjectWithoutBuildOutputIdeAndScmFiles() throws IOException {
        Path project = dir.resolve("project");
        // Each file's content is its own path; target, .idea and .git are expected to be left out,
        // while .gitignore and other top-level folders are kept.
        for (String file : Arrays.asList("pom.xml", "src/main/java/A.java", "src/test/java/ATest.java", "target/classes/A.class",
                ".idea/misc.xml", ".git/config", ".gitignore", "icons/a.png")) {
            write(project.resolve(file), file);
        }
        Path extension = dir.resolve("extension");
        // Present before the copy, standing for a source that was already migrated.
        write(extension.resolve("src/main/java/A.java"), "migrated");

        ExtensionStructureGenerator.copyProjectStructure(project.toFile(), extension.toFile(), new SystemStreamLog(), true);
        assertEquals(Arrays.asList(".gitignore", "icons/a.png", "pom.xml", "src/main/java/A.java"), files(extension));
        // Still the earlier content, so the copy skipped the existing file.
        assertEquals("migrated", new String(Files.readAllBytes(extension.resolve("src/main/java/A.java")), StandardCharsets.UTF_8));

        // A second run with test sources included adds only the test file.
        ExtensionStructureGenerator.copyProjectStructure(project.toFile(), extension.toFile(), new SystemStreamLog(), false);
        assertEquals(Arrays.asList(".gitignore", "icons/a.png", "pom.xml", "src/main/java/A.java", "src/test/java/ATest.java"), files(extension));
    }

    private static void write(Path file, String text) throws IOException {
        Files.createDirectories(file.getParent());
        Files.write(file, text.getBytes(StandardCharsets.UTF_8));
    }

    /**
     * Sorted so the comparison does not depend on walk order.
     */
    private static List<String> files(Path root) throws IOException {
        try (Stream<Path> walk = Files.walk(root)) {
            return walk.filter(Files::isRegularFile).map(p -> root.relativize(p).toString()).sorted().collect(Collectors.toList());
        }
    }
}
