/*
 * Subclasses get the context through setCtx, which the processor calls before generating, and
 * build against it. The ref helpers resolve classes, mirrors, names and model types through its
 * code model. The source helpers make a new rule-based rewriter on each call, so the rule files
 * are read again each time. Until setCtx is called the context is null and every helper fails.
 */
package org.mule.devkit.generation;

import java.util.List;

import javax.lang.model.type.TypeMirror;

import org.mule.devkit.generation.api.Context;
import org.mule.devkit.generation.api.GenerationException;
import org.mule.devkit.generation.api.Generator;
import org.mule.devkit.generation.extension.ExtensionGeneratorUtils;
import org.mule.devkit.generation.utils.SimpleReplacementStrategy;
import org.mule.devkit.model.Documentable;
import org.mule.devkit.model.Field;
import org.mule.devkit.model.code.Type;
import org.mule.devkit.model.code.TypeReference;

/**
 * A generator working on the context it is given: types by reference into its code model, javadoc
 * carried over, and the module's own sources rewritten by rule files.
 */
public abstract class AbstractCodeGenerator implements Generator {

    protected Context context;

    @Override
    public Context ctx() {
        return context;
    }

    @Override
    public void setCtx(Context context) {
        this.context = context;
    }

    protected TypeReference ref(Class<?> clazz) {
        return ctx().getCodeModel().ref(clazz);
    }

    protected Type ref(TypeMirror type) {
        return ctx().getCodeModel().ref(type);
    }

    protected Type ref(String name) {
        return ctx().getCodeModel().ref(name);
    }

    protected Type ref(org.mule.devkit.model.Type type) {
        return ref(type.asTypeMirror());
    }

    protected void addJavaDoc(Documentable original, org.mule.devkit.model.code.Documentable migrated) {
        ExtensionGeneratorUtils.addJavaDoc(original, migrated);
    }

    /**
     * An IO failure comes out unchecked, as UncheckedIOException.
     */
    protected void updatedOldSource(org.mule.devkit.model.Type type, List<String> ruleFiles) {
        new SimpleReplacementStrategy(ctx(), ruleFiles).updatedOldSource(type);
    }

    /**
     * Types are rewritten in order, and the first IO failure stops the rest as a
     * GenerationException naming that type.
     */
    protected void updatedOldSources(List<? extends org.mule.devkit.model.Type> types, List<String> ruleFiles) throws GenerationException {
        new SimpleReplacementStrategy(ctx(), ruleFiles).updatedOldSources(types);
    }

    protected void updateComplexFieldSource(Field field, List<String> ruleFiles) {
        new SimpleReplacementStrategy(ctx(), ruleFiles).updateComplexFieldSource(field.asType());
    }
}
