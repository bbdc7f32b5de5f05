package org.mule.devkit.generation.api;

/**
 * Runs on what the generators made for a module, before it is written.
 */
public interface PostProcessor {

    void postProcess(Context context) throws GenerationException;
}
