/*
 * Tests ExtensionPomGenerator.generate by writing a module pom into a temporary folder, generating
 * into an extension subfolder and reading the result back with XPath. POM is a template whose %s
 * slot lets each test choose the dependencies block. The tests cover the format flag on and off
 * and the refusal of a pom with no parent.
 */
package org.mule.devkit.maven.extension;

import static org.junit.jupiter.api.Assertions.assertEquals;
import static org.junit.jupiter.api.Assertions.assertThrows;

import java.io.File;
import java.io.IOException;
import java.nio.charset.StandardCharsets;
import java.nio.file.Files;
import java.nio.file.Path;

import javax.xml.parsers.DocumentBuilderFactory;
import javax.xml.xpath.XPath;
import javax.xml.xpath.XPathFactory;

import org.junit.jupiter.api.Test;
import org.junit.jupiter.api.io.TempDir;
import org.w3c.dom.Document;

/**
 * The pom of a module project rewritten into an extension pom; it is only read, never built.
 */
class ExtensionPomGeneratorTest {

    /**
     * Holds a parent, a packaging, three properties and two plugins to be rewritten; String.format
     * fills the single %s, so any literal percent sign added here would have to be doubled.
     */
    static final String POM = "<project xmlns=\"http://maven.apache.org/POM/4.0.0\">\n"
            + "  <parent><groupId>org.mule.tools.devkit</groupId><artifactId>mule-devkit-parent</artifactId><version>3.9.0</version></parent>\n"
            + "  <artifactId>foo-connector</artifactId>\n"
            + "  <packaging>mule-module</packaging>\n"
            + "  <properties><jdk.version>1.7</jdk.version><devkit.studio.package.skip>true</devkit.studio.package.skip><category>Community</category></properties>\n"
            + "  %s\n"
            + "  <build><plugins>\n"
            + "    <plugin><groupId>org.mule.tools.devkit</groupId><artifactId>mule-devkit-maven-plugin</artifactId></plugin>\n"
            + "    <plugin><artifactId>maven-jar-plugin</artifactId></plugin>\n"
            + "  </plugins></build>\n"
            + "</project>\n";

    /**
     * A new folder for each test, so every test writes its own pom.xml.
     */
    @TempDir
    Path dir;

    @Test
    void rewritesTheModulePom() throws Exception {
        // Format on and one existing dependency, so every rewrite rule is exercised at once.
        Document pom = generate(String.format(POM, "<dependencies><dependency><artifactId>gson</artifactId></dependency></dependencies>"), true);
        XPath xpath = XPathFactory.newInstance().newXPath();
        assertEquals("org.mule.extensions:mule-modules-parent:1.1.0", xpath.evaluate(
                "concat(/project/parent/groupId, ':', /project/parent/artifactId, ':', /project/parent/version)", pom));
        assertEquals("mule-extension", xpath.evaluate("/project/packaging", pom));
        // The devkit plugin is dropped and the jar plugin kept first, with the formatter appended
        // second, giving a count of 2.
        assertEquals("2 maven-jar-plugin formatter-maven-plugin", xpath.evaluate(
                "concat(count(//plugin), ' ', (//plugin)[1]/artifactId, ' ', (//plugin)[2]/artifactId)", pom));
        // The formatter's format goal is bound to the clean phase, which is why the migrate goal
        // formats by running mvn clean.
        assertEquals("clean:format", xpath.evaluate("concat((//plugin)[2]//phase, ':', (//plugin)[2]//goal)", pom));
        // Only one of the three module properties survives, and it is category.
        assertEquals("1 category", xpath.evaluate("concat(count(/project/properties/*), ' ', name(/project/properties/*))", pom));
        // The module's own dependency stays first and the shade dependency is appended after it.
        assertEquals("gson mule-devkit-shade 4.0.0-SNAPSHOT", xpath.evaluate("concat((//dependency)[1]/artifactId, ' ', "
                + "(//dependency)[2]/artifactId, ' ', (//dependency)[2]/version)", pom));
    }

    @Test
    void addsTheDependenciesWithoutFormatter() throws Exception {
        // An empty slot means the source pom has no dependencies element, yet the result still
        // gets one.
        Document pom = generate(String.format(POM, ""), false);
        XPath xpath = XPathFactory.newInstance().newXPath();
        // Without format, only the jar plugin remains.
        assertEquals("1", xpath.evaluate("count(//plugin)", pom));
        // XPath on a node set takes its first node; with one dependency that node is the shade.
        assertEquals("org.mule.tools.devkit:mule-devkit-shade", xpath.evaluate("concat(/project/dependencies/dependency/groupId, ':', "
                + "/project/dependencies/dependency/artifactId)", pom));
    }

    @Test
    void aPomWithoutParentIsRefused() throws IOException {
        Files.write(dir.resolve("pom.xml"), "<project><packaging>jar</packaging></project>".getBytes(StandardCharsets.UTF_8));
        // Refused with a RuntimeException carrying a generic message, not a specific reason.
        RuntimeException refused = assertThrows(RuntimeException.class, () -> ExtensionPomGenerator.generate(dir.toFile(), dir.toFile(), true));
        assertEquals("Something went wrong while generating the extension pom.xml file", refused.getMessage());
    }

    /**
     * The default DocumentBuilderFactory is not namespace-aware, which lets the unprefixed XPath
     * above match elements under the pom namespace.
     */
    private Document generate(String pom, boolean format) throws Exception {
        Files.write(dir.resolve("pom.xml"), pom.getBytes(StandardCharsets.UTF_8));
        File extension = Files.createDirectory(dir.resolve("extension")).toFile();
        ExtensionPomGenerator.generate(dir.toFile(), extension, format);
        return DocumentBuilderFactory.newInstance().newDocumentBuilder().parse(new File(extension, "pom.xml"));
    }
}
