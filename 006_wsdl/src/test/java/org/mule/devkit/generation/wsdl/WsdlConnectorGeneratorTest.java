/*
 * Runs the WSDL connector generator on a bundled stock quote WSDL in a temporary directory and
 * checks the generated sources. The tests cover documentation taken from a custom-code file and
 * from the WSDL, unwrapping of the response, failures of the run, keeping an existing connector,
 * and the username-token configuration. The last test also compiles everything that was generated
 * to prove it builds.
 */
package org.mule.devkit.generation.wsdl;

import static org.junit.jupiter.api.Assertions.assertEquals;
import static org.junit.jupiter.api.Assertions.assertFalse;
import static org.junit.jupiter.api.Assertions.assertThrows;
import static org.junit.jupiter.api.Assertions.assertTrue;

import java.io.File;
import java.nio.file.Files;
import java.nio.file.Path;
import java.util.ArrayList;
import java.util.Arrays;
import java.util.List;
import java.util.Properties;
import java.util.stream.Stream;

import javax.tools.ToolProvider;

import org.junit.jupiter.api.Test;
import org.junit.jupiter.api.io.TempDir;

/**
 * Runs in target/work (see the pom): the generator writes icons/ and doc/ into the working directory.
 */
class WsdlConnectorGeneratorTest {

    /**
     * Each test gets its own root holding wsdl2java/ for the service classes and src/ for the
     * connector.
     */
    @TempDir
    Path dir;

    /**
     * Where the package org.example.sq and the name StockQuote put the generated connector.
     */
    private Path connector() {
        return dir.resolve("src/org/example/sq/StockQuoteConnector.java");
    }

    private void generate(AuthenticationType type) throws Exception {
        generate(new File(getClass().getResource("/stockquote.wsdl").toURI()).getPath(), type);
    }

    /**
     * The cast is needed because the inherited builder methods return the base type, while the
     * first three setters must be called on the WSDL generator.
     */
    private void generate(String wsdl, AuthenticationType type) {
        ((WsdlConnectorGenerator) new WsdlConnectorGenerator()
                .withWsdlFile(wsdl)
                .withSourceRootDir(dir.resolve("wsdl2java").toFile())
                .withAuthenticationType(type))
                .withName("StockQuote").withConnectorPackage("org.example.sq")
                .withOutputDirectory(dir.resolve("src").toFile())
                .withBaseDir(dir.toFile()).withConnectorProperties(new Properties())
                .execute();
    }

    @Test
    void customCodeDescriptionsReachTheJavadoc() throws Exception {
        // A relative path, so it lands in the working directory; that is where the generator looks
        // for doc/custom-code.xml.
        Path doc = Path.of("doc/custom-code.xml");
        Files.createDirectories(doc.getParent());
        Files.writeString(doc, "<StockQuote><stockQuotePortType><getHistory><description>Past prices</description>"
                + "<parameters><symbol><description>The ticker</description></symbol></parameters></getHistory>"
                + "</stockQuotePortType><description>Quotes of the day</description></StockQuote>");
        // The file is deleted even when generation fails, so later tests in the same working
        // directory do not pick it up.
        try {
            generate(AuthenticationType.NONE);
        } finally {
            Files.delete(doc);
        }
        String source = Files.readString(connector());
        assertTrue(source.contains("Quotes of the day"), source);
        assertTrue(source.contains("     * Past prices\n"));
        assertTrue(source.contains("* @param symbol The ticker\n"));
        // This sentence is not in the custom-code file, so it must come from the operation's
        // documentation in the WSDL.
        assertTrue(source.contains("     * Returns the last price of a symbol.\n"), "WSDL documentation");
    }

    @Test
    void responseIsUnwrappedThroughItsPlainGetter() throws Exception {
        generate(AuthenticationType.NONE);
        String source = Files.readString(connector());
        // The operation's response is unwrapped through a chain of plain getters down to the
        // company name.
        assertTrue(source.contains("return getConnectorConfig().getStockQuotePortType().getListing(symbol).getCompany().getName();"), source);
    }

    @Test
    void serviceClassFailuresStopTheRun() throws Exception {
        // A WSDL that does not exist fails the run with a message naming the path.
        String wsdl = dir.resolve("missing.wsdl").toString();
        assertEquals("Unable to generate the connector from " + wsdl,
                assertThrows(RuntimeException.class, () -> generate(wsdl, AuthenticationType.NONE)).getMessage());

        // A source file that cannot compile is placed in the service-class root, so compiling the
        // generated classes fails; the cause carries the compiler's message.
        Files.createDirectories(dir.resolve("wsdl2java"));
        Files.writeString(dir.resolve("wsdl2java/Broken.java"), "class Broken {");
        RuntimeException e = assertThrows(RuntimeException.class, () -> generate(AuthenticationType.NONE));
        assertTrue(String.valueOf(e.getCause()).contains("Compilation of the sources"), String.valueOf(e));
    }

    @Test
    void existingConnectorIsNotOverwritten() throws Exception {
        // When the connector already exists, it is left untouched and no config directory is
        // written beside it.
        Files.createDirectories(connector().getParent());
        Files.writeString(connector(), "// mine");
        generate(AuthenticationType.NONE);
        assertEquals("// mine", Files.readString(connector()));
        assertFalse(Files.exists(connector().resolveSibling("config")));
    }

    @Test
    void usernameTokenAddsThePasswordHandler() throws Exception {
        generate(AuthenticationType.USERNAME_TOKEN);
        String config = Files.readString(connector().resolveSibling("config/ConnectorConfig.java"));
        assertTrue(config.contains("handler = new ClientPasswordHandler(password);"), config);
        assertTrue(config.contains("new WSS4JOutInterceptor(outProps)"));
        assertTrue(Files.exists(connector().resolveSibling("config/ClientPasswordHandler.java")));

        // Compiles the connector, its config classes and the service classes together against the
        // test classpath; an exit code of 0 means they all compile.
        List<String> args = new ArrayList<String>(Arrays.asList("-d", dir.resolve("out").toString(), "-classpath", System.getProperty("java.class.path")));
        try (Stream<Path> files = Stream.concat(Files.walk(dir.resolve("src")), Files.walk(dir.resolve("wsdl2java")))) {
            files.filter(p -> p.toString().endsWith(".java")).forEach(p -> args.add(p.toString()));
        }
        assertEquals(0, ToolProvider.getSystemJavaCompiler().run(null, null, null, args.toArray(new String[0])));
    }
}
