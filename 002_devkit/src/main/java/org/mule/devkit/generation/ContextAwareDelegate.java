/*
 * Unlike a generator, the delegate takes its context once, at construction, and keeps it. Its ref
 * helpers go to that context's code model, so a delegate built with its generator's context adds
 * to the same model the generator writes.
 */
package org.mule.devkit.generation;

import javax.lang.model.type.TypeMirror;

import org.mule.devkit.generation.api.Context;
import org.mule.devkit.model.code.Type;
import org.mule.devkit.model.code.TypeReference;

/**
 * A helper of a generator that builds classes in the generator's context.
 */
public abstract class ContextAwareDelegate {

    private final Context context;

    public ContextAwareDelegate(Context context) {
        this.context = context;
    }

    protected Context ctx() {
        return context;
    }

    protected TypeReference ref(Class<?> clazz) {
        return context.getCodeModel().ref(clazz);
    }

    protected Type ref(TypeMirror type) {
        return context.getCodeModel().ref(type);
    }

    protected Type ref(String name) {
        return context.getCodeModel().ref(name);
    }

    protected Type ref(org.mule.devkit.model.Type type) {
        return ref(type.asTypeMirror());
    }
}
