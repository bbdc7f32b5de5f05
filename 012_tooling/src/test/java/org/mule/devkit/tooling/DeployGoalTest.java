/*
 * Makes a short-lived certificate, a hosts file and Maven settings once, then starts a local HTTPS
 * server that answers as api.github.com. Each test runs the deploy goal as a separate mvn process
 * and judges the result from its console output and from the gh-pages files the server received.
 * Both tests share the server and temp directory, so each connector gets its own folder and
 * repository name.
 */
package org.mule.devkit.tooling;

import static org.junit.jupiter.api.Assertions.assertEquals;
import static org.junit.jupiter.api.Assertions.assertTrue;

import java.io.IOException;
import java.nio.charset.StandardCharsets;
import java.nio.file.Files;
import java.nio.file.Path;
import java.util.List;
import java.util.Map;
import java.util.Set;

import org.example.connectors.stubs.GitHubServer;
import org.junit.jupiter.api.AfterAll;
import org.junit.jupiter.api.BeforeAll;
import org.junit.jupiter.api.Test;
import org.junit.jupiter.api.io.TempDir;

/**
 * Runs the packaged goal in real Maven against the GitHub stand-in, which answers for
 * api.github.com through a hosts file and a trust store given to Maven's JVM.
 */
class DeployGoalTest {

    /**
     * Static so that the one-time setup in standIn can write into it.
     */
    @TempDir
    static Path tmp;

    private static GitHubServer github;

    @BeforeAll
    static void standIn() throws Exception {
        String keytool = Path.of(System.getProperty("java.home"), "bin", "keytool").toString();
        // The certificate's subject and alternative name are api.github.com, so TLS host checks
        // pass once that name resolves to the local server.
        run(tmp, null, keytool, "-genkeypair", "-alias", "api", "-keyalg", "RSA", "-dname", "CN=api.github.com",
                "-ext", "san=dns:api.github.com", "-validity", "2", "-storetype", "PKCS12", "-keystore", "server.p12", "-storepass", "secret");
        run(tmp, null, keytool, "-exportcert", "-alias", "api", "-keystore", "server.p12", "-storepass", "secret", "-file", "api.crt");
        // The exported certificate goes into its own trust store, which deploy points Maven's JVM
        // at.
        run(tmp, null, keytool, "-importcert", "-noprompt", "-alias", "api", "-file", "api.crt", "-storetype", "PKCS12",
                "-keystore", "trust.p12", "-storepass", "secret");
        // Given to Maven's JVM through jdk.net.hosts.file in deploy, sending api.github.com to
        // loopback.
        Files.writeString(tmp.resolve("hosts"), "127.0.0.1 api.github.com\n");
        // Every other name is unresolvable now, so Maven reads dependencies from a file mirror of the local repository.
        Files.writeString(tmp.resolve("settings.xml"), "<settings><mirrors><mirror><id>cache</id><mirrorOf>*</mirrorOf><url>"
                + Path.of(System.getProperty("local.repo")).toUri() + "</url></mirror></mirrors></settings>");
        github = new GitHubServer(tmp.resolve("server.p12").toFile(), "secret");
        // This login and token must match the -Duser and -Dpassword that deploy passes.
        github.addUser("ada", "token", "Ada Lovelace", "ada@example.org");
        github.start();
    }

    @AfterAll
    static void stop() {
        github.stop();
    }

    /**
     * Deploys 1.0.0, then the same folder as 1.1.0, so the second run has to keep what the first
     * one published.
     */
    @Test
    void deploysEachVersionAndMergesOlderOnes() throws Exception {
        Path conn = connector("conn", "1.0.0");
        assertSuccess(deploy(conn));
        Files.writeString(conn.resolve("pom.xml"), pom("conn", "1.1.0"));
        assertSuccess(deploy(conn));

        // Expected are the shared root files plus, for each version, its docs page and one zip per
        // demo folder; target/apidocs/current.xml must not appear.
        Map<String, byte[]> site = github.files("acme/conn", "gh-pages");
        assertEquals(Set.of("index.html", "index.css", "index.js", "index.png",
                "1.0.0/index.html", "1.0.0/demo/adv.zip", "1.0.0/demo/basic.zip",
                "1.1.0/index.html", "1.1.0/demo/adv.zip", "1.1.0/demo/basic.zip"), site.keySet());
        String index = new String(site.get("index.html"), StandardCharsets.UTF_8);
        for (String link : List.of("1.0.0/index.html", "1.0.0/demo/basic.zip", "1.0.0/demo/adv.zip",
                "1.1.0/index.html", "1.1.0/demo/basic.zip", "1.1.0/demo/adv.zip")) {
            // Splitting with limit -1 keeps trailing empty pieces, so n occurrences give n+1
            // pieces; two copies of a link would give 3 and fail.
            assertEquals(1, index.split("href=\"" + link + "\"", -1).length - 1, link);
        }
        // The newer version must be listed before the older one.
        assertTrue(index.indexOf("1.1.0/") < index.indexOf("1.0.0/"));
        // Only the two demo source folders remain, so no zip is left inside the connector's demo
        // folder.
        assertEquals(List.of("adv", "basic"), Files.list(conn.resolve("demo")).map(p -> p.getFileName().toString()).sorted().toList());
    }

    @Test
    void snapshotVersionIsRefused() throws Exception {
        // The pom version ends in -SNAPSHOT, and the goal must stop with this message.
        String out = deploy(connector("snap", "1.0.0-SNAPSHOT"));
        assertTrue(out.contains("version can not be a SNAPSHOT"), out);
        assertTrue(github.files("acme/snap", "gh-pages").isEmpty());
    }

    /**
     * Lays out a minimal connector: a pom, two demo folders, and a prebuilt target/apidocs holding
     * a page and one extra file.
     */
    private static Path connector(String name, String version) throws IOException {
        Path conn = tmp.resolve(name);
        write(conn.resolve("pom.xml"), pom(name, version));
        write(conn.resolve("demo/basic/src/a.xml"), "<a/>");
        write(conn.resolve("demo/adv/b.xml"), "<b/>");
        write(conn.resolve("target/apidocs/index.html"), "<html>api</html>");
        write(conn.resolve("target/apidocs/current.xml"), "<excluded/>");
        return conn;
    }

    /**
     * MAVEN_OPTS carries the hosts file and trust store into Maven's JVM; the goal and the two
     * repository paths come from system properties of the test run.
     */
    private static String deploy(Path conn) throws IOException, InterruptedException {
        return run(conn, "-Djdk.net.hosts.file=" + tmp.resolve("hosts") + " -Djavax.net.ssl.trustStore=" + tmp.resolve("trust.p12")
                + " -Djavax.net.ssl.trustStorePassword=secret", System.getProperty("maven.home") + "/bin/mvn", "-B",
                "-s", tmp.resolve("settings.xml").toString(), "-Dmaven.repo.local=" + System.getProperty("it.repo"),
                System.getProperty("goal"), "-Duser=ada", "-Dpassword=token");
    }

    private static String run(Path dir, String mavenOpts, String... command) throws IOException, InterruptedException {
        ProcessBuilder builder = new ProcessBuilder(command).directory(dir.toFile()).redirectErrorStream(true);
        // Null leaves MAVEN_OPTS unset, as for the keytool calls.
        if (mavenOpts != null) {
            builder.environment().put("MAVEN_OPTS", mavenOpts);
        }
        Process process = builder.start();
        // With stdin closed, a command that prompts gets end of input instead of waiting.
        process.getOutputStream().close();
        // All output is read before waitFor, so a child that fills the pipe buffer cannot block
        // both processes.
        String out = new String(process.getInputStream().readAllBytes(), StandardCharsets.UTF_8);
        process.waitFor();
        return out;
    }

    private static void assertSuccess(String out) {
        assertTrue(out.contains("BUILD SUCCESS"), out);
    }

    private static String pom(String name, String version) {
        // The scm url names the repository acme/name that the goal publishes to.
        return "<project><modelVersion>4.0.0</modelVersion><groupId>acme</groupId><artifactId>" + name + "</artifactId>"
                + "<version>" + version + "</version><packaging>pom</packaging><name>Acme Connector</name>"
                + "<scm><url>https://github.com/acme/" + name + "</url></scm></project>";
    }

    private static void write(Path file, String content) throws IOException {
        Files.createDirectories(file.getParent());
        Files.writeString(file, content);
    }
}
