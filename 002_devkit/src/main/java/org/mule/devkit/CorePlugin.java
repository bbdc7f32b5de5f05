/*
 * Supplies this plugin's generators, with an empty verifier list, no option name and no
 * post-processors. The constructor builds both lists once, so each getter returns the same list
 * object on every call. The generator list comes from Arrays.asList and is fixed-size. The
 * verifier list is a modifiable ArrayList that starts empty.
 */
package org.mule.devkit;

import java.util.ArrayList;
import java.util.Arrays;
import java.util.Collections;
import java.util.List;

import org.mule.devkit.generation.api.Generator;
import org.mule.devkit.generation.api.Plugin;
import org.mule.devkit.generation.api.PostProcessor;
import org.mule.devkit.generation.api.Verifier;
import org.mule.devkit.generation.extension.ExtensionGenerator;
import org.mule.devkit.generation.extension.config.BaseConfigurationGenerator;
import org.mule.devkit.generation.extension.config.ConfigurationMigrationGenerator;
import org.mule.devkit.generation.extension.connection.ConnectionProviderGenerator;
import org.mule.devkit.generation.extension.connection.OnExceptionHandlerGenerator;
import org.mule.devkit.generation.extension.metadata.MetadataContentResolverGenerator;
import org.mule.devkit.generation.extension.metadata.MetadataInputResolverGenerator;
import org.mule.devkit.generation.extension.metadata.MetadataKeyResolverGenerator;
import org.mule.devkit.generation.extension.metadata.MetadataOperationGenerator;
import org.mule.devkit.generation.extension.metadata.MetadataOutputResolverGenerator;
import org.mule.devkit.generation.extension.metadata.MetadataResolverGenerator;
import org.mule.devkit.generation.extension.operation.OperationsGenerator;
import org.mule.devkit.generation.extension.source.SourcesGenerator;

public class CorePlugin implements Plugin {

    /**
     * Created empty in the constructor and handed out as is, so anything a caller adds to it is
     * seen by later calls.
     */
    private List<Verifier> verifiers;
    private List<Generator> moduleGenerators;

    /**
     * Verifiers are set before generators, but neither initializer reads the other's list.
     */
    public CorePlugin() {
        initializeVerifiers();
        initializeGenerators();
    }

    /**
     * In the order the products are made and read: the enrichers before the extension class that
     * names them, the extension class before everything added to it, the metadata resolvers before
     * the operations, and the operations before their metadata scopes.
     */
    private void initializeGenerators() {
        // Arrays.asList gives a fixed-size list, so adding or removing a generator at runtime
        // throws UnsupportedOperationException; change this literal instead, keeping the order
        // described above.
        moduleGenerators = Arrays.<Generator>asList(
                new OnExceptionHandlerGenerator(),
                new ExtensionGenerator(),
                new BaseConfigurationGenerator(),
                new ConfigurationMigrationGenerator(),
                new ConnectionProviderGenerator(),
                new MetadataResolverGenerator(),
                new MetadataKeyResolverGenerator(),
                new MetadataContentResolverGenerator(),
                new MetadataInputResolverGenerator(),
                new MetadataOutputResolverGenerator(),
                new OperationsGenerator(),
                new MetadataOperationGenerator(),
                new SourcesGenerator());
    }

    private void initializeVerifiers() {
        verifiers = new ArrayList<Verifier>();
    }

    @Override
    public String getOptionName() {
        // Returns null rather than a name, so callers must cope with a missing option name.
        return null;
    }

    @Override
    public List<Verifier> getVerifiers() {
        return verifiers;
    }

    @Override
    public List<Generator> getGenerators() {
        return moduleGenerators;
    }

    @Override
    public List<PostProcessor> getPostProcessors() {
        // Collections.emptyList is immutable, so no post-processor can be added through this
        // result.
        return Collections.emptyList();
    }

}
