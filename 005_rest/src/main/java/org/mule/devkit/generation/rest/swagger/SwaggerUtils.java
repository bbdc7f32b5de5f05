package org.mule.devkit.generation.rest.swagger;

import java.io.File;
import java.io.IOException;
import java.nio.charset.StandardCharsets;
import java.nio.file.Files;
import java.util.List;
import java.util.Map;

import org.mule.devkit.model.code.CodeModel;
import org.mule.devkit.model.code.GeneratedClass;
import org.mule.devkit.model.code.GeneratedField;
import org.mule.devkit.model.code.Type;
import org.mule.devkit.model.code.writer.FileCodeWriter;

import com.google.gson.Gson;

/**
 * Reads Swagger 1.2 declarations and writes their models as Java beans.
 */
public class SwaggerUtils {

    /**
     * @throws com.google.gson.JsonSyntaxException when the text is no JSON
     */
    public static SwaggerSpec buildFromString(String json) throws IOException {
        return new Gson().fromJson(json, SwaggerSpec.class);
    }

    public static SwaggerSpec buildFromPath(File file) throws IOException {
        return buildFromString(new String(Files.readAllBytes(file.toPath()), StandardCharsets.UTF_8));
    }

    /**
     * The Java class of a Swagger primitive type: integer (int64: Long), number (float: Float),
     * boolean, array (List) and void; strings, files and models are passed as String.
     */
    public static Class<?> javaClass(String type, String format) {
        if (type == null || "void".equals(type)) {
            return void.class;
        }
        switch (type) {
            case "integer":
                return "int64".equals(format) ? Long.class : Integer.class;
            case "number":
                return "float".equals(format) ? Float.class : Double.class;
            case "boolean":
                return Boolean.class;
            case "array":
                return List.class;
            default:
                return String.class;
        }
    }

    /**
     * Writes one bean per model, {@code <outputDir>/<modelPackage dirs>/<id>.java}, with a private
     * field, getter and setter per property.
     */
    public static void generateJavaModels(SwaggerSpec spec, String outputDir, String modelPackage) throws IOException {
        File dir = new File(outputDir);
        dir.mkdirs();
        CodeModel cm = new CodeModel(new FileCodeWriter(dir));
        for (String id : spec.getModels().keySet()) {
            cm._package(modelPackage)._class(1, id);
        }
        for (Map.Entry<String, SwaggerSpec.Model> model : spec.getModels().entrySet()) {
            GeneratedClass bean = cm._getClass(modelPackage + "." + model.getKey());
            bean.javadoc().add(model.getValue().description);
            for (Map.Entry<String, SwaggerSpec.Property> property : model.getValue().properties.entrySet()) {
                GeneratedField field = bean.field(4, type(cm, modelPackage, property.getValue()), property.getKey());
                field.javadoc().add(property.getValue().description);
                bean.getter(field);
                bean.setter(field);
            }
        }
        cm.build();
    }

    private static Type type(CodeModel cm, String modelPackage, SwaggerSpec.Property property) {
        if (property.ref != null) {
            return cm.ref(modelPackage + "." + property.ref);
        }
        if ("array".equals(property.type) && property.items != null) {
            return cm.ref(List.class).narrow(type(cm, modelPackage, property.items));
        }
        return cm.ref(javaClass(property.type, property.format));
    }
}
