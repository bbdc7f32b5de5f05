/*
 * Tests the module model by running javac in processing-only mode over a sample module. Each
 * @Connector type is wrapped in ModuleImpl and handed to a check lambda. process drives the
 * compiler, and ModelProcessor collects whatever a check throws. process then rethrows the first
 * failure after compilation, so a failed assertion becomes the test's own failure. Each test reads
 * one area: the module's parts, connection management, processor parameters, paging, and metadata
 * with exceptions.
 */
package org.mule.devkit.apt.model;

import static org.junit.jupiter.api.Assertions.assertEquals;
import static org.junit.jupiter.api.Assertions.assertFalse;
import static org.junit.jupiter.api.Assertions.assertNull;
import static org.junit.jupiter.api.Assertions.assertTrue;

import java.io.IOException;
import java.nio.file.Files;
import java.nio.file.Path;
import java.nio.file.Paths;
import java.util.ArrayList;
import java.util.Arrays;
import java.util.List;
import java.util.Set;
import java.util.function.Consumer;
import java.util.stream.Collectors;
import java.util.stream.Stream;

import javax.annotation.processing.AbstractProcessor;
import javax.annotation.processing.RoundEnvironment;
import javax.annotation.processing.SupportedAnnotationTypes;
import javax.lang.model.SourceVersion;
import javax.lang.model.element.TypeElement;
import javax.tools.JavaCompiler;
import javax.tools.StandardJavaFileManager;
import javax.tools.ToolProvider;

import org.junit.jupiter.api.Test;
import org.mule.api.annotations.ConnectStrategy;
import org.mule.api.annotations.Connector;
import org.mule.api.annotations.display.FriendlyName;
import org.mule.devkit.model.Field;
import org.mule.devkit.model.Identifiable;
import org.mule.devkit.model.Method;
import org.mule.devkit.model.Parameter;
import org.mule.devkit.model.Type;
import org.mule.devkit.model.module.Module;
import org.mule.devkit.model.module.ProcessorMethod;
import org.mule.devkit.model.module.components.connection.ConnectionManagementComponent;
import org.mule.devkit.model.module.components.metadatacategory.MetaDataCategoryComponent;

/**
 * Builds the module model of the sample module, compiled by javac, and checks what the migration
 * generators read from it.
 */
class ModuleModelTest {

    /**
     * The path is resolved against the working directory, so the tests must run from a folder next
     * to 008_maven.
     */
    static final Path SAMPLE = Paths.get("../008_maven/src/it/module-migration/src/main/java");

    @Test
    void moduleAnswersItsParts() throws Exception {
        // The check runs once for each connector found in the sample, and the expected values
        // below are facts of that sample.
        process(SAMPLE, module -> {
            assertEquals("FooConnector", module.getName());
            assertEquals("org.example.foo", module.getPackageName());
            assertEquals("Foo", module.getFriendlyName());
            assertEquals("Greets people and lists the users of the Foo service.", module.getJavaDocSummary());
            assertEquals("setConfig", module.getConfigStrategy().get().getSetter().getName());
            assertEquals("init", module.startable().get().getName());
            assertEquals("shutdown", module.stoppable().get().getName());
            // Later tests pick processors by index on this order: 0 greet, 1 getUsers, 2 describe,
            // 3 getUser.
            assertEquals(Arrays.asList("greet", "getUsers", "describe", "getUser"), names(module.getProcessorMethods()));
            assertEquals(Arrays.asList("listen", "poll"), names(module.getSourceMethods()));
            // Only the second source, poll, is polling.
            assertEquals(Arrays.asList(false, true), module.getSourceMethods().stream().map(s -> s.isPolling()).collect(Collectors.toList()));
            assertEquals("FooHandler", module.getExceptionHandler().get().getClassName());
            assertEquals("handle", module.getExceptionHandler().get().getExceptionHandle().getName());
            // The module's handler and its manager's handler must be equal, as the Module
            // interface states.
            assertEquals(module.getExceptionHandler(), module.manager().handlerComponent());
        });
    }

    @Test
    void connectionManagementComponentWithInheritedConfigurables() throws Exception {
        process(SAMPLE, module -> {
            assertTrue(module.manager().hasConnectionManagement());
            // With connection management present this list is empty, since it holds only plain
            // configuration classes.
            assertTrue(module.manager().configurationComponents().isEmpty());
            assertFalse(module.manager().oauth2Component().isPresent());
            ConnectionManagementComponent config = module.manager().connectionManagementComponents().get(0);
            assertEquals("config", config.getName());
            assertEquals("ConnectorConfig", config.getClassName());
            // getConfigurableFields puts inherited fields first, so port comes from BaseConfig and
            // host from ConnectorConfig. getFieldsAnnotatedWith returns only host, the field
            // declared on the class itself.
            assertEquals(Arrays.asList("port", "host"), names(config.getConfigurableFields()));
            assertEquals(Arrays.asList("host"), names(config.getFieldsAnnotatedWith(org.mule.api.annotations.Configurable.class)));
            assertEquals("BaseConfig", config.getSuperClass().getClassName());
            assertFalse(config.getSuperClass().hasSuperClass());
            // Index 1 is host, by the order asserted above.
            Field host = config.getConfigurableFields().get(1);
            assertEquals("The host of the Foo service.", host.getJavaDocSummary());
            assertTrue(host.isOptional());
            assertEquals("localhost", host.getDefaultValue());
            assertEquals(ConnectStrategy.SINGLE_INSTANCE, config.getConnectMethod().getStrategy());
            assertEquals(Arrays.asList("username", "password"), names(config.getConnectMethod().getParameters()));
            // The connect method's javadoc param text is looked up by parameter name.
            assertEquals("the name to sign in with", config.getConnectMethod().getJavaDocParameterSummary("username"));
            assertEquals("disconnect", config.getDisconnectMethod().getName());
            assertEquals("isConnected", config.getValidateConnectionMethod().getName());
            assertFalse(config.startable().isPresent());
            // Keyed products are found under another wrapper of the same element.
            assertEquals(config.getSuperClass(), config.asType().getSuperClass());
            // hashCode must agree with the equality checked above, or a hash map keyed by one
            // wrapper misses the other.
            assertEquals(config.getSuperClass().hashCode(), config.asType().getSuperClass().hashCode());
        });
    }

    @Test
    void processorParameters() throws Exception {
        process(SAMPLE, module -> {
            // Index 0 is greet, by the order asserted in moduleAnswersItsParts.
            ProcessorMethod greet = module.getProcessorMethods().get(0);
            List<Parameter<Method<Type>>> parameters = greet.getParameters();
            Parameter<Method<Type>> name = parameters.get(0);
            // Placement carries the tab and order declared on the name parameter in the sample,
            // here Advanced and 2.
            assertEquals("Advanced", name.placement().get().tab());
            assertEquals(2, name.placement().get().order());
            assertEquals("Person", name.getAnnotation(FriendlyName.class).value());
            assertEquals("who to greet", name.getJavaDocSummary());
            assertFalse(name.isOptional());
            Parameter<Method<Type>> greeting = parameters.get(1);
            // greeting is optional with a literal default and is not the payload. The third
            // parameter is the payload.
            assertTrue(greeting.isOptional() && greeting.isLiteral() && !greeting.isPayload());
            assertEquals("Hello", greeting.getDefaultValue());
            assertTrue(parameters.get(2).isPayload());
            assertEquals("java.lang.String", parameters.get(2).getJavaType());
            assertEquals("Greets a person.", greet.getJavaDocSummary());
            assertEquals("FooHandler", greet.manager().handlerComponent().get().getClassName());
            // Two reads of the processor list give equal objects, so model objects fetched
            // separately can be compared.
            assertEquals(greet, module.getProcessorMethods().get(0));
            // Here toString gives the simple name, whereas the paged test sees canonical names for
            // type arguments.
            assertEquals("String", greet.getReturnGenericType().toString());
        });
    }

    @Test
    void pagedProcessorKeepsTheTypeArgumentsAsWritten() throws Exception {
        process(SAMPLE, module -> {
            // Index 1 is getUsers, and greet at index 0 serves as the unpaged counterpart.
            ProcessorMethod getUsers = module.getProcessorMethods().get(1);
            assertTrue(getUsers.isPaged());
            assertFalse(module.getProcessorMethods().get(0).isPaged());
            // Type arguments print as a type mirror prints them: canonical names joined by a bare
            // comma.
            assertEquals("java.util.Map<java.lang.String,java.lang.Object>",
                    getUsers.getReturnGenericType().getGenericTypeArguments().get(0).getType().toString());
            // The second type argument is the connector class itself.
            assertEquals("org.example.foo.FooConnector", getUsers.getReturnGenericType().getGenericTypeArguments().get(1).getType().toString());
            assertTrue(getUsers.getReturnGenericType().hasMetaData());
        });
    }

    @Test
    void metadataAndExceptionsOfProcessors() throws Exception {
        process(SAMPLE, module -> {
            // The module-level category also serves as the default for processors.
            MetaDataCategoryComponent category = module.manager().metaDataCategoryComponent().get();
            assertEquals(Arrays.asList("FooCategory"), names(module.manager().metaDataCategoryComponents()));
            assertEquals("getEntities", category.getMetaDataKeyRetrieverMethod().getName());
            assertEquals("describeEntity", category.getMetaDataRetrieverMethod().getName());
            // The sample has no output retriever, so this getter returns null.
            assertNull(category.getMetaDataOutputRetrieverMethod());
            assertEquals("setConnector", category.getInjectedConnector().get().getSetter().getName());

            ProcessorMethod describe = module.getProcessorMethods().get(2);
            assertEquals("type", describe.getInputMetaDataKeyParameter().getName());
            // describe's key parameter affects both input and output, so both lookups return the
            // same parameter, type.
            assertEquals("type", describe.getOutputMetaDataKeyParameter().getName());
            assertEquals("entity", describe.getPayloadParameter().getName());
            assertEquals(category, describe.getMetaDataCategoryComponent().get());
            assertTrue(describe.hasMetaDataScope() && !describe.hasStaticKeyMetaData());
            // Unlike greet, whose manager reports FooHandler, describe's manager reports no
            // handler.
            assertFalse(describe.manager().handlerComponent().isPresent());
            // The annotation value prints as a class literal.
            assertEquals(Arrays.asList("java.lang.IllegalStateException.class"),
                    describe.reconnectOn().stream().map(Object::toString).collect(Collectors.toList()));

            ProcessorMethod getUser = module.getProcessorMethods().get(3);
            // getUser declares a static key on the method and none on its parameters, so it has no
            // input key parameter and no payload.
            assertTrue(getUser.hasStaticKeyOutputMetaData() && !getUser.hasStaticKeyInputMetaData());
            assertEquals("USER", getUser.getStaticKeyOutputMetaData().type());
            assertNull(getUser.getInputMetaDataKeyParameter());
            assertNull(getUser.getPayloadParameter());
        });
    }

    /**
     * Maps each element to getName in list order, so assertions compare order as well as content.
     */
    static List<String> names(List<? extends Identifiable> elements) {
        return elements.stream().map(Identifiable::getName).collect(Collectors.toList());
    }

    /**
     * Runs javac (no class output) over the sources with a processor that builds the model of each
     * connector; a failed check inside is rethrown here.
     */
    static void process(Path sources, Consumer<Module> check) throws IOException {
        // Returns null when no JDK compiler is available.
        JavaCompiler javac = ToolProvider.getSystemJavaCompiler();
        // Filled by the processor, which catches everything a check throws so that the compile
        // task keeps going. It is read after call returns.
        List<Throwable> failures = new ArrayList<Throwable>();
        try (StandardJavaFileManager files = javac.getStandardFileManager(null, null, null);
             Stream<Path> walk = Files.walk(sources)) {
            List<java.io.File> javaFiles = walk.filter(p -> p.toString().endsWith(".java")).map(Path::toFile).collect(Collectors.toList());
            // -proc:only runs annotation processing without generating classes. The test's own
            // classpath makes the annotations and model classes resolvable.
            JavaCompiler.CompilationTask task = javac.getTask(null, files, null,
                    Arrays.asList("-proc:only", "-classpath", System.getProperty("java.class.path")), null,
                    files.getJavaFileObjectsFromFiles(javaFiles));
            task.setProcessors(Arrays.asList(new ModelProcessor(check, failures)));
            // Compile errors in the sample fail here, before any collected check failure is looked
            // at.
            assertTrue(task.call(), "javac failed");
        }
        if (!failures.isEmpty()) {
            // Only the first failure is rethrown, as the cause of the new error.
            throw new AssertionError(failures.get(0));
        }
    }

    @SupportedAnnotationTypes("org.mule.api.annotations.Connector")
    static class ModelProcessor extends AbstractProcessor {

        private final Consumer<Module> check;
        private final List<Throwable> failures;
        /**
         * Counts connectors across all rounds, so the check in the final round covers the whole
         * run.
         */
        private int modules;

        ModelProcessor(Consumer<Module> check, List<Throwable> failures) {
            this.check = check;
            this.failures = failures;
        }

        @Override
        public SourceVersion getSupportedSourceVersion() {
            return SourceVersion.latestSupported();
        }

        @Override
        public boolean process(Set<? extends TypeElement> annotations, RoundEnvironment round) {
            // typesIn keeps only the type elements among those carrying @Connector.
            for (TypeElement type : javax.lang.model.util.ElementFilter.typesIn(round.getElementsAnnotatedWith(Connector.class))) {
                modules++;
                try {
                    // Each connector gets its own ModuleImpl, built from the element and the
                    // processing environment.
                    check.accept(new ModuleImpl(type, processingEnv));
                } catch (Throwable e) {
                    failures.add(e);
                }
            }
            // processingOver is true only in the final round, so this failure is added once, when
            // no round found a connector.
            if (round.processingOver() && modules == 0) {
                failures.add(new AssertionError("no module found"));
            }
            // Returning false leaves @Connector unclaimed, so other processors still see it.
            return false;
        }
    }
}
