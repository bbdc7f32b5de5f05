/*
 * migrate runs once for the whole class. It copies the sample module and the small modules into
 * one source tree under a shared temporary folder and runs the processor over it, writing to a
 * separate folder. Each test then reads generated or rewritten files from that folder and checks
 * their contents with contains, assertInOrder and member; one test also compiles the whole output.
 * The last test applies the rule files again to the copied inputs to check that a second pass
 * changes nothing.
 */
package org.mule.devkit.apt;

import static org.junit.jupiter.api.Assertions.assertEquals;
import static org.junit.jupiter.api.Assertions.assertFalse;
import static org.junit.jupiter.api.Assertions.assertTrue;

import java.io.IOException;
import java.nio.file.Files;
import java.nio.file.Path;
import java.nio.file.Paths;
import java.util.ArrayList;
import java.util.Arrays;
import java.util.List;
import java.util.stream.Collectors;
import java.util.stream.Stream;

import javax.tools.Diagnostic;
import javax.tools.DiagnosticCollector;
import javax.tools.JavaCompiler;
import javax.tools.JavaFileObject;
import javax.tools.StandardJavaFileManager;
import javax.tools.ToolProvider;

import org.junit.jupiter.api.BeforeAll;
import org.junit.jupiter.api.Test;
import org.junit.jupiter.api.io.TempDir;
import org.mule.devkit.generation.utils.SimpleReplacementStrategy;

/**
 * Runs javac with the processor (found through its service registration) over the sample module
 * and three small modules, then reads what it wrote.
 */
class ModuleAnnotationProcessorTest {

    /**
     * Relative to the working directory, so the tests expect to run from the devkit module's
     * folder.
     */
    static final Path SAMPLE = Paths.get("../008_maven/src/it/module-migration/src/main/java");
    static final Path MODULES = Paths.get("src/test/resources/modules");
    /**
     * Package folder of the sample module; EXT is the folder its extension classes are generated
     * into.
     */
    static final String FOO = "org/example/foo/";
    static final String EXT = FOO + "extension/";

    /**
     * Static, so one folder is made before migrate and shared by every test in the class.
     */
    @TempDir
    static Path dir;
    static Path out;

    @BeforeAll
    static void migrate() throws IOException {
        // The output goes beside the copied inputs, not into them, so the first test can check
        // that the inputs stay as they were.
        out = dir.resolve("out");
        // With -proc:only javac runs the processor without compiling, and the expected empty list
        // means no error at all, including the processor's own messages.
        assertEquals(Arrays.asList(), javac(copy(SAMPLE, MODULES), "-proc:only", "-AoutputDirectory=" + out));
    }

    @Test
    void sampleModuleBecomesAnExtension() throws IOException {
        // Exact and in the order files sorts them, so any added or dropped class in the extension
        // folder fails this check.
        assertEquals(Arrays.asList("FooExtension.java", "connection/BaseConfigConnectionProvider.java",
                "connection/ConnectorConfigConnectionProvider.java", "enricher/FooEnricher.java",
                "enricher/IllegalStateExceptionEnricher.java", "metadata/FooCategoryResolver.java",
                "metadata/FooCategoryWithStaticKeyUser.java", "operation/FooConnectorOperations.java",
                "paged/GetUsersPaginationWrapper.java", "source/ListenSource.java", "source/PollSource.java"), files(out.resolve(EXT)));
        String extension = read(EXT + "FooExtension.java");
        for (String annotation : Arrays.asList("@Extension(name = \"Foo\")", "@OnException(FooEnricher.class)",
                "@ConnectionProviders({ConnectorConfigConnectionProvider.class})", "@Operations(FooConnectorOperations.class)",
                "@Sources({ListenSource.class, PollSource.class})")) {
            assertTrue(extension.contains(annotation), annotation);
        }
        // The copied input keeps its devkit annotation, because the processor writes only under
        // out.
        assertTrue(new String(Files.readAllBytes(dir.resolve("src/" + FOO + "FooConnector.java"))).contains("@Processor"), "the input is left alone");
        // The whole output compiles against the extension API, but for the metadata types left to migrate by hand.
        List<String> errors = javac(out, "-proc:none", "-d", dir.resolve("classes").toString());
        // -proc:none keeps the processor from running again on its own output; the count is pinned
        // at six, so any change in the metadata resolvers shows up here.
        assertEquals(6, errors.size(), errors.toString());
        // Matches the "file:line: message" form that javac builds below; each error must be in a
        // metadata class and about MetaData against MetadataType.
        assertTrue(errors.stream().allMatch(e -> e.matches(".*/extension/metadata/.*MetaData cannot be converted to .*MetadataType")), errors.toString());
    }

    @Test
    void operationsCallTheConnectorBetweenStartAndStop() throws IOException {
        String operations = read(EXT + "operation/FooConnectorOperations.java");
        String greet = member(operations, "public String greet(");
        // The parameter annotations come before the body, and the body must set the connection,
        // init, call, shut down and return in that order.
        assertInOrder(greet, "@OnException(FooEnricher.class)", "@Placement(tab = \"Advanced\", order = 2)", "@DisplayName(\"Person\")",
                "@Optional(defaultValue = \"Hello\")", "@Expression(ExpressionSupport.NOT_SUPPORTED)", "@Content",
                "connector.setConfig(connection);", "connector.init();", "String result = connector.greet(name, greeting, message);",
                "connector.shutdown();", "return result;");
        assertTrue(member(operations, "describe(").contains("@OnException(IllegalStateExceptionEnricher.class)"));
        // A paged operation hands the connector to the wrapper instead of shutting it down.
        String getUsers = member(operations, "public PagingProvider<ConnectorConfig, Map<String, Object>> getUsers(");
        assertTrue(getUsers.contains("return new GetUsersPaginationWrapper(connector.getUsers(prefix, pagingConfiguration), connector);"));
        assertFalse(getUsers.contains("shutdown"), "the wrapper still uses the connector");
        assertTrue(read(EXT + "paged/GetUsersPaginationWrapper.java")
                .contains("class GetUsersPaginationWrapper implements PagingProvider<ConnectorConfig, Map<String, Object>>"));
        assertTrue(read(EXT + "enricher/FooEnricher.java").contains("handler.handle(exception);"));
        // The reconnection list also sees the exception that the handler throws.
        assertInOrder(read("org/example/pool/extension/enricher/IllegalStateExceptionPoolEnricher.java"), "handler.handle(exception);",
                "exception = e;", "iterator.next().isInstance(exception)", "return new ConnectionException(exception);");
    }

    @Test
    void connectionProvidersByKind() throws IOException {
        String cached = read(EXT + "connection/ConnectorConfigConnectionProvider.java");
        // The cached provider copies its port and host into the client before connecting, and
        // rethrows the old connection exception's message as the new kind.
        assertInOrder(cached, "@Alias(\"config\")",
                "class ConnectorConfigConnectionProvider extends BaseConfigConnectionProvider implements CachedConnectionProvider<ConnectorConfig>",
                "@Optional(defaultValue = \"localhost\")", "connectionClient.setPort(getPort());", "connectionClient.setHost(getHost());",
                "connectionClient.connect(getUsername(), getPassword());", "throw new ConnectionException(oldConnectionException.getMessage());");
        assertTrue(read(EXT + "connection/BaseConfigConnectionProvider.java")
                .contains("abstract class BaseConfigConnectionProvider implements ConnectionProvider<ConnectorConfig>"));
        // A pooled provider opens the client before connecting with its key.
        assertInOrder(read("org/example/pool/extension/connection/PoolConfigConnectionProvider.java"),
                "implements PoolingConnectionProvider<PoolConfig>", "connectionClient.open();", "connectionClient.connect(getKey());");
        // The cfg module's provider has no base class in between, and its config appears under
        // @Configurations and as @Config in the operations.
        assertTrue(read("org/example/cfg/extension/connection/CfgConfigConnectionProvider.java")
                .contains("class CfgConfigConnectionProvider implements CachedConnectionProvider<CfgConfig>"));
        assertTrue(read("org/example/cfg/extension/CfgExtension.java").contains("@Configurations({CfgConfig.class})"));
        assertTrue(read("org/example/cfg/extension/operation/CfgConnectorOperations.java").contains("@Config"));
        String oauth = read("org/example/oauth/extension/connection/OAuthConfigConnectionProvider.java");
        assertInOrder(oauth, "@AuthorizationCode(accessTokenUrl = \"https://auth.example.org/token\", "
                        + "authorizationUrl = \"https://auth.example.org/authorize\", refreshTokenExpr = ", "defaultScopes = \"read\")",
                "implements ConnectionProvider<OAuthConfig>", "@OAuthCallbackValue(expression = \"#[json:instance_url]\")",
                "@Parameter\n    private String apiVersion;", "connectionClient.setAccessToken(getAccessToken());",
                "connectionClient.postAuthorize();", "return state.getAccessToken();");
        assertFalse(oauth.contains("client;"), "plain fields are no parameters");
    }

    @Test
    void metadataResolversWithAndWithoutStaticKeys() throws IOException {
        String dynamic = read(EXT + "metadata/FooCategoryResolver.java");
        // A category with a key retriever resolves keys, content, input and output; keys go back
        // through MetadataKeysAdapter, and String keys become a DefaultMetaDataKey with the same
        // id and display name.
        assertInOrder(dynamic, "implements TypeKeysResolver, MetadataContentResolver, InputTypeResolver<String>, MetadataOutputResolver",
                "metadataCategory.setConnector(connector);", "new DefaultMetaDataKey(metadataKey.getId(), metadataKey.getDisplayName())",
                "new MetadataKeysAdapter().asKeySet(keys)", "describeEntity(getMetadatakey(metadataKey))",
                "describeEntity(new DefaultMetaDataKey(metadataKey, metadataKey))");
        String fixed = read(EXT + "metadata/FooCategoryWithStaticKeyUser.java");
        // A static key becomes a fixed DefaultMetaDataKey, and the resolver resolves output only.
        assertInOrder(fixed, "implements MetadataOutputResolver {", "new DefaultMetaDataKey(\"USER\", \"USER\")", "describeEntity(getMetadatakey())");
        assertTrue(read(EXT + "FooExtension.java").contains("@MetadataScope(keysResolver = FooCategoryResolver.class, "
                + "contentResolver = FooCategoryResolver.class, outputResolver = FooCategoryResolver.class)"));
        String operations = read(EXT + "operation/FooConnectorOperations.java");
        // An operation of the extension-wide category gets no scope of its own, while one with a
        // static key names its own resolver.
        assertFalse(member(operations, "describe(").contains("@MetadataScope"), "the extension's scope covers it");
        assertTrue(member(operations, "getUser(").contains("@MetadataScope(outputResolver = FooCategoryWithStaticKeyUser.class)"));
        assertFalse(read("org/example/cfg/extension/metadata/CfgCategoryResolver.java").contains("TypeKeysResolver"),
                "a category without a key retriever has no keys");
    }

    @Test
    void sourcesPollingAndTriggered() throws IOException {
        // A triggered source starts its listener on a scheduler and wraps the extension callback
        // before the connector's listen method gets it; a polling source wraps the poll context
        // instead.
        assertInOrder(read(EXT + "source/ListenSource.java"), "class ListenSource extends Source<Object, Object>",
                "@Parameter\n    private String topic;", "connector.init();", "scheduler.schedule(runnable, 0, TimeUnit.MILLISECONDS);",
                "new ExtensionAdapterSourceCallback(sourceCallback);", "connectorLib.listen(wrapperCallback, topic);");
        assertInOrder(read(EXT + "source/PollSource.java"), "class PollSource extends PollingSource<Object, Object>",
                "@Optional(defaultValue = \"inbox\")\n    private String queue;", "new PollingAdapterSourceCallback(pollContext);",
                "connector.poll(wrapperCallback, queue);");
    }

    @Test
    void ruleFilesRewriteTheModuleSourcesOnceOnly() throws IOException {
        // None of these rewritten module classes still imports devkit annotations.
        for (String name : Arrays.asList("FooConnector", "ConnectorConfig", "BaseConfig", "FooCategory", "FooHandler")) {
            assertFalse(read(FOO + name + ".java").contains("import org.mule.api.annotations"), name);
        }
        // The rewrite points SourceCallback at the interface in
        // org.mule.devkit.api.extension.source.
        assertTrue(read(FOO + "FooConnector.java").contains("import org.mule.devkit.api.extension.source.SourceCallback;"));
        // A config field comes out as a parameter that keeps its optional default.
        assertTrue(read("org/example/cfg/CfgConfig.java").contains("@Parameter\n    @Optional(defaultValue = \"> \")\n    private String prefix;"));
        // The originals under src, which the processor never touches, are the input of the first
        // pass.
        List<String> sources = new ArrayList<String>();
        for (Path source : javaFiles(dir.resolve("src"))) {
            sources.add(new String(Files.readAllBytes(source)));
        }
        for (String rules : Arrays.asList("connector", "oauth", "metadata", "licensing", "configuration", "connection-management", "exception-handler")) {
            // A null context is enough because apply uses nothing but the rules; each rule file is
            // tested on its own.
            SimpleReplacementStrategy strategy = new SimpleReplacementStrategy(null, Arrays.asList(rules + "-replacements.json"));
            for (String source : sources) {
                String once = strategy.apply(source);
                // A second pass over the first pass's output must change nothing.
                assertEquals(once, strategy.apply(once), rules);
            }
        }
    }

    /**
     * Each part is searched from where the previous one ended, so parts must appear in order
     * without overlapping: in "a b a", the parts "b" then "a" find b at 2 and a at 4, not at 0.
     */
    static void assertInOrder(String text, String... parts) {
        int at = 0;
        for (String part : parts) {
            int found = text.indexOf(part, at);
            assertTrue(found >= 0, "after " + at + ": " + part + "\nin\n" + text);
            at = found + part.length();
        }
    }

    /**
     * The member that the signature starts, from the javadoc or annotations before it to its end.
     */
    static String member(String source, String signature) {
        // Starts at the last blank line before the signature and ends before the first closing
        // brace indented four spaces after it, so members must be separated by blank lines and the
        // cut excludes that brace; a missing signature makes substring throw.
        int at = source.indexOf(signature);
        return source.substring(source.lastIndexOf("\n\n", at), source.indexOf("\n    }\n", at));
    }

    /**
     * Paths are relative to the processor's output folder, in package layout.
     */
    static String read(String path) throws IOException {
        return new String(Files.readAllBytes(out.resolve(path)));
    }

    /**
     * Sorted as strings, so upper case comes first: FooExtension.java sorts before connection/
     * paths.
     */
    static List<String> files(Path root) throws IOException {
        return javaFiles(root).stream().map(p -> root.relativize(p).toString()).sorted().collect(Collectors.toList());
    }

    /**
     * Walks every depth; the stream is closed so that the open directories are released.
     */
    static List<Path> javaFiles(Path root) throws IOException {
        try (Stream<Path> walk = Files.walk(root)) {
            return walk.filter(p -> p.toString().endsWith(".java")).collect(Collectors.toList());
        }
    }

    /**
     * Each root's files keep their package-relative paths under one src tree; Files.copy without
     * options throws if two roots hold the same path, so the roots must not overlap.
     */
    static Path copy(Path... roots) throws IOException {
        Path src = dir.resolve("src");
        for (Path root : roots) {
            for (Path file : javaFiles(root)) {
                Path target = src.resolve(root.relativize(file).toString());
                Files.createDirectories(target.getParent());
                Files.copy(file, target);
            }
        }
        return src;
    }

    /**
     * The errors of javac run over the sources with the test classpath.
     */
    static List<String> javac(Path sources, String... options) throws IOException {
        JavaCompiler javac = ToolProvider.getSystemJavaCompiler();
        DiagnosticCollector<JavaFileObject> diagnostics = new DiagnosticCollector<JavaFileObject>();
        // The test classpath carries the processor and the extension API; with no processor path
        // given, javac also looks for processors on it.
        List<String> arguments = new ArrayList<String>(Arrays.asList("-classpath", System.getProperty("java.class.path")));
        arguments.addAll(Arrays.asList(options));
        try (StandardJavaFileManager files = javac.getStandardFileManager(null, null, null)) {
            // The task's own success flag is ignored; only the collected diagnostics count.
            javac.getTask(null, files, diagnostics, arguments, null,
                    files.getJavaFileObjectsFromPaths(javaFiles(sources))).call();
        }
        // Warnings and notes are dropped, and each error becomes "file:line: message", the form
        // the metadata check matches.
        return diagnostics.getDiagnostics().stream().filter(d -> d.getKind() == Diagnostic.Kind.ERROR)
                .map(d -> d.getSource().getName() + ":" + d.getLineNumber() + ": " + d.getMessage(null)).collect(Collectors.toList());
    }
}
