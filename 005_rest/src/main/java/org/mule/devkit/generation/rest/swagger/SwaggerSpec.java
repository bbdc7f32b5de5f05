/*
 * Holds a Swagger 1.2 API declaration as Gson fills it from JSON, with field names matching the
 * JSON keys and nested classes for resources, operations, parameters, models and properties.
 * SwaggerUtils reads the models through the getters and writes one bean per model entry.
 * Collection fields start empty, so a key missing from the JSON gives an empty collection rather
 * than null.
 */
package org.mule.devkit.generation.rest.swagger;

import java.util.ArrayList;
import java.util.LinkedHashMap;
import java.util.List;
import java.util.Map;

import com.google.gson.annotations.SerializedName;

/**
 * A Swagger 1.2 API declaration, as read from JSON: its resources (apis) with their operations,
 * and its models.
 */
public class SwaggerSpec {

    private String apiVersion;
    private String swaggerVersion;
    private String basePath;
    private String resourcePath;
    private List<Api> apis = new ArrayList<Api>();
    /**
     * Keyed by model id; generateJavaModels uses each key as the simple name of the generated
     * class.
     */
    private Map<String, Model> models = new LinkedHashMap<String, Model>();

    public String getApiVersion() {
        return apiVersion;
    }

    public String getSwaggerVersion() {
        return swaggerVersion;
    }

    public String getBasePath() {
        return basePath;
    }

    public String getResourcePath() {
        return resourcePath;
    }

    public List<Api> getApis() {
        return apis;
    }

    public Map<String, Model> getModels() {
        return models;
    }

    /**
     * A resource path and its operations.
     */
    public static class Api {
        public String path;
        public String description;
        public List<Operation> operations = new ArrayList<Operation>();
    }

    public static class Operation {
        public String method;
        public String nickname;
        public String summary;
        public String type;
        public String format;
        public List<Parameter> parameters = new ArrayList<Parameter>();
        public List<String> consumes;
        public Map<String, Object> authorizations;
    }

    public static class Parameter {
        public String paramType;
        public String name;
        public String type;
        public String format;
        /**
         * A primitive, so a parameter without a required key reads as false; the REST test expects
         * such a parameter to be generated as optional.
         */
        public boolean required;
        public String description;
    }

    public static class Model {
        public String id;
        public String description;
        public Map<String, Property> properties = new LinkedHashMap<String, Property>();
    }

    /**
     * A model property: a type, a reference to another model, or an array of either.
     */
    public static class Property {
        public String type;
        public String format;
        /**
         * The JSON key starts with a dollar sign and cannot be a Java field name, so it is mapped
         * here; a set ref takes precedence over type when SwaggerUtils picks the Java type.
         */
        @SerializedName("$ref")
        public String ref;
        /**
         * Read only when type is "array"; for example, an array whose items carry a $ref of Pet
         * becomes List of modelPackage.Pet.
         */
        public Property items;
        public String description;
    }
}
