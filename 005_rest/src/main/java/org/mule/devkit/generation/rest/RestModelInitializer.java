package org.mule.devkit.generation.rest;

import com.google.gson.JsonSyntaxException;

import java.io.File;
import java.io.IOException;
import java.io.UncheckedIOException;

import org.mule.devkit.generation.core.ModelInitializer;
import org.mule.devkit.generation.core.domain.ConnectorModel;
import org.mule.devkit.generation.core.domain.rest.RestConnectorModel;
import org.mule.devkit.generation.rest.swagger.SwaggerSpec;
import org.mule.devkit.generation.rest.swagger.SwaggerUtils;

/**
 * Parses a Swagger spec when constructed. initialize then copies the spec's base path, resource
 * path and a description naming both versions into a REST connector model, and writes Java model
 * classes for the spec into outputDir under modelPackage. An IOException from parsing or writing
 * is rethrown as UncheckedIOException. The model's name is set before the spec is checked.
 */
public class RestModelInitializer implements ModelInitializer {

    /**
     * Package-private; parsed once per instance and read only by initialize.
     */
    SwaggerSpec swagger;
    private String outputDir;
    private String modelPackage;
    private String connectorName;

    /**
     * A spec that cannot be read or parsed fails the construction. The other fields are assigned
     * before parsing.
     */
    public RestModelInitializer(String connectorName, String jsonSpec, String outputDir, String modelPackage) {
        try {
            this.connectorName = connectorName;
            this.outputDir = outputDir;
            this.modelPackage = modelPackage;
            this.swagger = SwaggerUtils.buildFromString(jsonSpec);
        } catch (IOException e) {
            throw new UncheckedIOException(e);
        }
    }

    public RestModelInitializer(String connectorName, File jsonSpec, String outputDir, String modelPackage) {
        try {
            this.connectorName = connectorName;
            this.outputDir = outputDir;
            this.modelPackage = modelPackage;
            // The factory uses this file-based form.
            this.swagger = SwaggerUtils.buildFromPath(jsonSpec);
        } catch (IOException e) {
            throw new UncheckedIOException(e);
        }
    }

    @Override
    public ConnectorModel initialize(ConnectorModel model) {

        // A model that is not a RestConnectorModel fails here, before the name is set.
        RestConnectorModel tempModel = (RestConnectorModel) model;
        model.setName(connectorName);
        // An empty spec parses to null: the model keeps only its name.
        if (swagger == null) {
            return tempModel;
        }

        try {
            tempModel.setBasePath(swagger.getBasePath());
            tempModel.setResourcePath(swagger.getResourcePath());
            // For example, API version "1.0" and Swagger version "1.2" give "Connector generated
            // from API v1.0 and Swagger v1.2 using mule-devkit-tools".
            tempModel.setDescription("Connector generated from API v" + swagger.getApiVersion() + " and Swagger v" + swagger.getSwaggerVersion() + " using mule-devkit-tools");
            tempModel.setModifiers(33);
            // Runs last. A model class that cannot be written fails the initialization.
            SwaggerUtils.generateJavaModels(swagger, outputDir, modelPackage);
        } catch (JsonSyntaxException e) {
            // The error is only printed, and the model is returned with whatever was set before
            // the failure.
            e.printStackTrace();
        } catch (IOException e) {
            // Surfaces as UncheckedIOException, so callers need not declare IOException.
            throw new UncheckedIOException(e);
        }
        return tempModel;
    }
}
