/*
 * End-to-end tests of the packaging goal. Each test gets a bare origin repository and a pushed
 * clone that holds a pom, two demo folders and prebuilt api docs. pack runs the goal in the clone
 * with console answers fed in order, and ghPages reads the gh-pages branch the goal pushed to the
 * origin. Tests run pack one or more times and then check the published file set, the links in the
 * index, or that nothing was pushed. Versions are bumped by rewriting the pom and committing
 * between runs.
 */
package org.mule.devkit.tooling;

import static org.junit.jupiter.api.Assertions.assertEquals;
import static org.junit.jupiter.api.Assertions.assertFalse;
import static org.junit.jupiter.api.Assertions.assertNull;
import static org.junit.jupiter.api.Assertions.assertTrue;

import java.io.ByteArrayInputStream;
import java.io.IOException;
import java.nio.charset.StandardCharsets;
import java.nio.file.Files;
import java.nio.file.Path;
import java.util.ArrayList;
import java.util.List;
import java.util.Map;
import java.util.Set;
import java.util.TreeMap;
import java.util.zip.ZipEntry;
import java.util.zip.ZipInputStream;

import org.eclipse.jgit.api.Git;
import org.eclipse.jgit.lib.Repository;
import org.eclipse.jgit.revwalk.RevWalk;
import org.eclipse.jgit.treewalk.TreeWalk;
import org.junit.jupiter.api.AfterEach;
import org.junit.jupiter.api.BeforeEach;
import org.junit.jupiter.api.Test;
import org.junit.jupiter.api.io.TempDir;

/**
 * Runs the packaged goal in real Maven, on a terminal made by script(1), in a connector clone whose
 * origin is a local bare repository.
 */
class PackGoalTest {

    @TempDir
    Path tmp;

    /**
     * Working folder of every Maven run and base of write; one test moves it to a subfolder.
     */
    private Path conn;

    private Git git;

    private Git origin;

    /**
     * Null unless a test sets it; pack puts it into MAVEN_OPTS only when set.
     */
    private String mavenOpts;

    @BeforeEach
    void connector() throws Exception {
        origin = Git.init().setBare(true).setDirectory(tmp.resolve("origin.git").toFile()).call();
        // "demo" in a parent folder name must not leak into zip entry names.
        conn = tmp.resolve("demo-work/conn");
        // Cloned over a file URI so that push goes to the bare repository.
        git = Git.cloneRepository().setURI(tmp.resolve("origin.git").toUri().toString()).setDirectory(conn.toFile()).call();
        write("pom.xml", pom("1.0.0"));
        // target/ is ignored, so the api docs written below exist on disk but are never committed;
        // the goal publishes them from there.
        write(".gitignore", "target/\n");
        // Two demo folders, which appear as basic.zip and adv.zip under each version.
        write("demo/basic/src/a.xml", "<a/>");
        write("demo/adv/b.xml", "<b/>");
        write("target/apidocs/index.html", "<html>api</html>");
        commit("connector");
        git.push().call();
        // Mirrors every repository to the local repository named by the local.repo property, so
        // the Maven runs resolve their artifacts from there.
        Files.writeString(tmp.resolve("settings.xml"), "<settings><mirrors><mirror><id>cache</id><mirrorOf>*</mirrorOf><url>"
                + Path.of(System.getProperty("local.repo")).toUri() + "</url></mirror></mirrors></settings>");
    }

    @AfterEach
    void close() {
        git.close();
        origin.close();
    }

    @Test
    void publishesEachVersionAndMergesOlderOnes() throws Exception {
        // A manual source, expected to be published as functional/user-manual.html under 1.0.0.
        write("doc/user-manual.adoc", "= User Manual\n\nHello.\n");
        commit("manual");
        // A fresh gh-pages does not follow the layout yet, so the goal asks before overriding.
        assertSuccess(pack("u\np\ny\n", "-Dpush=true"));

        write("pom.xml", pom("1.1.0"));
        commit("1.1.0");
        // An extra api page, published with the first 1.1.0 run.
        write("target/apidocs/old.html", "gone on redeploy");
        assertSuccess(pack("u\np\n", "-Dpush=true", "-Dgenerate.functional=false"));
        // Deleting the page and redeploying the same version must drop it from 1.1.0, so a
        // republished version replaces its folder instead of merging into it.
        Files.delete(conn.resolve("target/apidocs/old.html"));
        assertSuccess(pack("u\np\n", "-Dpush=true", "-Dgenerate.functional=false"));

        // 1.0.0 keeps its manual while 1.1.0 has none, because its runs disabled the functional
        // docs.
        assertEquals(Set.of(".gitignore", "icon.png", "index.css", "index.html", "index.js", "index.png",
                "1.0.0/apidocs/index.html", "1.0.0/demo/adv.zip", "1.0.0/demo/basic.zip", "1.0.0/functional/user-manual.html",
                "1.1.0/apidocs/index.html", "1.1.0/demo/adv.zip", "1.1.0/demo/basic.zip"), ghPages().keySet());

        String index = new String(ghPages().get("index.html"), StandardCharsets.UTF_8);
        for (String link : List.of("1.0.0/apidocs/index.html", "1.0.0/functional/user-manual.html", "1.0.0/demo/basic.zip",
                "1.0.0/demo/adv.zip", "1.1.0/apidocs/index.html", "1.1.0/demo/basic.zip", "1.1.0/demo/adv.zip")) {
            // Splitting with limit -1 counts occurrences: one href gives two pieces, so the count
            // is 1, and duplicated links would fail.
            assertEquals(1, index.split("href=\"" + link + "\"", -1).length - 1, link);
        }
        assertFalse(index.contains("1.1.0/functional"));
        // The newer version is listed first.
        assertTrue(index.indexOf("1.1.0/") < index.indexOf("1.0.0/"));

        List<String> entries = new ArrayList<>();
        try (ZipInputStream zip = new ZipInputStream(new ByteArrayInputStream(ghPages().get("1.0.0/demo/basic.zip")))) {
            for (ZipEntry e = zip.getNextEntry(); e != null; e = zip.getNextEntry()) {
                entries.add(e.getName());
            }
        }
        // Entry paths start at demo/, with nothing from the folders above the clone.
        assertEquals(List.of("demo/basic/src/a.xml"), entries);
    }

    @Test
    void unknownLayoutIsReplacedOnlyWhenTheUserAgrees() throws Exception {
        // Builds a hand-made gh-pages on the origin, then deletes the local branch so the goal has
        // to take it from the origin.
        git.checkout().setCreateBranch(true).setName("gh-pages").call();
        git.rm().addFilepattern("pom.xml").addFilepattern("demo").call();
        write("README.md", "hand-made site");
        commit("site");
        git.push().call();
        git.checkout().setName("master").call();
        git.branchDelete().setBranchNames("gh-pages").setForce(true).call();

        // Answering n to the override question stops the goal.
        String refused = pack("u\np\nn\n", "-Dpush=true", "-Dgenerate.functional=false");
        assertTrue(refused.contains("Interrupted by the user"), refused);
        // The origin still holds the hand-made site.
        assertEquals(Set.of(".gitignore", "README.md"), ghPages().keySet());
        // The goal switches back to master even when interrupted.
        assertEquals("master", git.getRepository().getBranch());

        assertSuccess(pack("u\np\ny\n", "-Dpush=true", "-Dgenerate.functional=false"));
        Set<String> files = ghPages().keySet();
        assertFalse(files.contains("README.md"));
        assertTrue(files.containsAll(Set.of("1.0.0/apidocs/index.html", "1.0.0/demo/basic.zip", "index.html")), files.toString());
    }

    @Test
    void versionsBelowThePrefixAreMerged() throws Exception {
        assertSuccess(pack("u\np\ny\n", "-Dpush=true", "-Dgenerate.functional=false", "-Dprefix=docs"));
        write("pom.xml", pom("1.1.0"));
        commit("1.1.0");
        // The layout is the goal's own now, so no override question comes: "n" is left unread.
        assertSuccess(pack("u\np\nn\n", "-Dpush=true", "-Dgenerate.functional=false", "-Dprefix=docs"));

        // Both versions sit under the prefix folder, while the index stays at the root and links
        // into it.
        assertTrue(ghPages().keySet().containsAll(Set.of("docs/1.0.0/apidocs/index.html", "docs/1.1.0/apidocs/index.html")));
        String index = new String(ghPages().get("index.html"), StandardCharsets.UTF_8);
        assertTrue(index.contains("href=\"docs/1.0.0/apidocs/index.html\"") && index.contains("href=\"docs/1.1.0/demo/basic.zip\""), index);
    }

    @Test
    void firstRunFromAModuleKeepsItsBuildOutput() throws Exception {
        // The connector moves into a folder below the repository root.
        Path module = Files.createDirectory(conn.resolve("connector"));
        // target is untracked, so it moves only on disk; pom.xml and demo must also be removed
        // from the index.
        for (String name : List.of("pom.xml", "demo", "target")) {
            Files.move(conn.resolve(name), module.resolve(name));
        }
        git.rm().addFilepattern("pom.xml").addFilepattern("demo").call();
        commit("module");
        // Re-pointed so pack and write work inside the module.
        conn = module;

        assertSuccess(pack("u\np\ny\n", "-Dpush=true", "-Dgenerate.functional=false"));
        // The module's build output is still on disk after publishing.
        assertTrue(Files.exists(module.resolve("target/apidocs/index.html")));
        assertEquals(Set.of(".gitignore", "icon.png", "index.css", "index.html", "index.js", "index.png",
                "1.0.0/apidocs/index.html", "1.0.0/demo/adv.zip", "1.0.0/demo/basic.zip"), ghPages().keySet());
    }

    @Test
    void failedManualBuildFailsTheGoal() throws Exception {
        write("doc/user-manual.adoc", "= User Manual\n");
        commit("manual");
        // The manual's own Maven run is offline with an empty local repository, so it cannot get its plugin.
        Files.writeString(Files.createDirectories(tmp.resolve("home/.m2")).resolve("settings.xml"), "<settings><offline>true</offline></settings>");
        // Redirecting user.home through MAVEN_OPTS makes the nested Maven run read the offline
        // settings written above.
        mavenOpts = "-Duser.home=" + tmp.resolve("home");

        String out = pack("u\np\ny\n", "-Dpush=true");
        assertTrue(out.contains("Could not generate functional doc"), out);
        // No gh-pages branch was pushed.
        assertNull(origin.getRepository().findRef("gh-pages"));
    }

    @Test
    void snapshotVersionIsRefused() throws Exception {
        write("pom.xml", pom("1.0.0-SNAPSHOT"));
        commit("snapshot");
        // No answers are fed; the version check is expected to end the run.
        String out = pack("", "-Dpush=true");
        assertTrue(out.contains("Version must be final"), out);
        assertNull(origin.getRepository().findRef("gh-pages"));
    }

    private String pack(String answers, String... props) throws IOException, InterruptedException {
        // maven.home, it.repo and goal come from the test runner's system properties; -B keeps
        // Maven non-interactive, while the goal itself still reads the console.
        String cmd = String.join(" ", System.getProperty("maven.home") + "/bin/mvn", "-B", "-s", tmp.resolve("settings.xml").toString(),
                "-Dmaven.repo.local=" + System.getProperty("it.repo"), System.getProperty("goal"), String.join(" ", props));
        // pack reads the console, so Maven runs on a pseudo terminal fed with the answers.
        ProcessBuilder builder = new ProcessBuilder("script", "-qec", cmd, "/dev/null").directory(conn.toFile())
                .redirectErrorStream(true);
        if (mavenOpts != null) {
            builder.environment().put("MAVEN_OPTS", mavenOpts);
        }
        Process process = builder.start();
        process.getOutputStream().write(answers.getBytes(StandardCharsets.UTF_8));
        // Closing stdin gives end of input once the answers are used up, so an unexpected extra
        // prompt cannot wait forever.
        process.getOutputStream().close();
        // The output is read fully before waitFor, so the child cannot block on a full pipe; the
        // exit status is not checked, and tests judge by the output text.
        String out = new String(process.getInputStream().readAllBytes(), StandardCharsets.UTF_8);
        process.waitFor();
        return out;
    }

    private static void assertSuccess(String out) {
        assertTrue(out.contains("BUILD SUCCESS"), out);
    }

    /** Files of the bare repository's gh-pages branch, by path. */
    private Map<String, byte[]> ghPages() throws IOException {
        Map<String, byte[]> files = new TreeMap<>();
        Repository repo = origin.getRepository();
        try (RevWalk walk = new RevWalk(repo); TreeWalk tree = new TreeWalk(repo)) {
            // Fails when the branch is missing, which is why tests that expect no branch use
            // findRef instead.
            tree.addTree(walk.parseCommit(repo.resolve("refs/heads/gh-pages")).getTree());
            // Recursive, so only files are listed and folders are descended into.
            tree.setRecursive(true);
            while (tree.next()) {
                // Index 0 is the single tree added above; every blob is loaded fully into memory.
                files.put(tree.getPathString(), repo.open(tree.getObjectId(0)).getBytes());
            }
        }
        return files;
    }

    /**
     * Only the version changes between calls.
     */
    private static String pom(String version) {
        return "<project><modelVersion>4.0.0</modelVersion><groupId>acme</groupId><artifactId>conn</artifactId>"
                + "<version>" + version + "</version><packaging>pom</packaging><name>Acme Connector</name>"
                + "<scm><url>https://github.com/acme/conn</url></scm></project>";
    }

    /**
     * Relative to conn, so writes follow conn into the module folder once it is re-pointed.
     */
    private void write(String path, String content) throws IOException {
        Path file = conn.resolve(path);
        Files.createDirectories(file.getParent());
        Files.writeString(file, content);
    }

    private void commit(String message) throws Exception {
        // JGit's add with "." stages new and changed files but not deletions, which is why tests
        // that remove tracked files call git.rm first; ignored files such as target stay out.
        git.add().addFilepattern(".").call();
        git.commit().setMessage(message).call();
    }
}
