package org.mule.devkit;

import java.util.ArrayList;
import java.util.Collections;
import java.util.List;

import org.mule.devkit.generation.api.Generator;
import org.mule.devkit.generation.api.Plugin;
import org.mule.devkit.generation.api.PostProcessor;
import org.mule.devkit.generation.api.Verifier;

/**
 * Contributes no post-processors and returns the same verifier list on every call.
 */
public class CorePlugin implements Plugin {

    private List<Verifier> verifiers;
    private List<Generator> moduleGenerators;

    public CorePlugin() {
        initializeVerifiers();
    }

    private void initializeVerifiers() {
        verifiers = new ArrayList<Verifier>();
    }

    @Override
    public String getOptionName() {
        return null;
    }

    /**
     * This is the plugin's own list, so anything a caller adds to it stays in the plugin.
     */
    @Override
    public List<Verifier> getVerifiers() {
        return verifiers;
    }

    @Override
    public List<Generator> getGenerators() {
        return moduleGenerators;
    }

    /**
     * The shared immutable empty list, so callers must not try to add to it.
     */
    @Override
    public List<PostProcessor> getPostProcessors() {
        return Collections.emptyList();
    }

}
