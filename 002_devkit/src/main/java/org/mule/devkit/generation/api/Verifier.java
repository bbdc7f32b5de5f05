package org.mule.devkit.generation.api;

import org.mule.devkit.model.module.Module;

/**
 * Checks a module before anything is generated for it.
 */
public interface Verifier {

    void verify(Module module) throws GenerationException;
}
