/*
 * Static helpers shared by extension generators. They copy javadoc summaries from model elements
 * onto generated code and resolve model types to code-model types through a generation context.
 */
package org.mule.devkit.generation.extension;

import javax.lang.model.type.TypeMirror;

import org.apache.commons.lang.StringUtils;
import org.mule.devkit.generation.api.Context;
import org.mule.devkit.model.Documentable;
import org.mule.devkit.model.Field;
import org.mule.devkit.model.code.Type;
import org.mule.devkit.model.code.TypeReference;
import org.mule.devkit.model.module.Module;

public class ExtensionGeneratorUtils {

    private ExtensionGeneratorUtils() {}

    public static void addJavaDoc(Documentable original, org.mule.devkit.model.code.Documentable migrated) {
        final String javaDocSummary = original.getJavaDocSummary();
        // A null, empty or whitespace-only summary adds nothing.
        if (!StringUtils.isBlank(javaDocSummary)) {
            migrated.javadoc().add(javaDocSummary);
        }
    }

    public static void addJavaDocForParameter(Documentable original, org.mule.devkit.model.code.Documentable migrated, String paramName) {
        final String javaDocSummary = original.getJavaDocParameterSummary(paramName);
        if (!StringUtils.isBlank(javaDocSummary)) {
            // Writes a param entry as the name, a space and the summary: name id with summary "the
            // record key" gives "id the record key".
            migrated.javadoc().addParam(String.format("%s %s", paramName, javaDocSummary));
        }
    }

    public static org.mule.devkit.model.code.Type getStrategyBaseType(Context ctx, Module module) {
        // Calls get() on the config strategy, so the module must have one; this is the
        // context-based form of the abstract generator's helper.
        return ref(ctx, module.getConfigStrategy().get().asTypeMirror());
    }

    public static TypeReference ref(Context ctx, Class clazz) {
        return ctx.getCodeModel().ref(clazz);
    }

    public static Type ref(Context ctx, TypeMirror typeMirror) {
        return ctx.getCodeModel().ref(typeMirror);
    }

    public static org.mule.devkit.model.code.Type ref(Context ctx, org.mule.devkit.model.Type type) {
        return ctx.getCodeModel().ref(type.asTypeMirror());
    }

    public static String getSetterName(Field field) {
        // Returns the name of the setter the model links to the field, not a name built from the
        // field name.
        return field.getSetter().getName();
    }
}
