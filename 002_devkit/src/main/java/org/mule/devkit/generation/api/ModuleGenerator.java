package org.mule.devkit.generation.api;

import org.mule.devkit.model.module.Module;

/**
 * A generator run once per module, when the module needs it.
 */
public interface ModuleGenerator extends Generator {

    boolean shouldGenerate(Module module);

    void generate(Module module) throws GenerationException;
}
