package org.mule.devkit.generation.api;

import java.util.List;

/**
 * A set of verifiers, generators and post-processors, run in that order on each module.
 */
public interface Plugin {

    /**
     * The processor option that turns the plugin on; null when it is always on.
     */
    String getOptionName();

    List<Verifier> getVerifiers();

    /**
     * The generators, in the order they run.
     */
    List<Generator> getGenerators();

    List<PostProcessor> getPostProcessors();
}
