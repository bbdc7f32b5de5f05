package org.mule.devkit.generation.core.domain.rest;

import org.mule.devkit.generation.core.domain.ConnectorModel;

/**
 * A connector generated from a REST description, with the description's base and resource paths.
 */
public class RestConnectorModel extends ConnectorModel {

    private String basePath;
    private String resourcePath;

    public void setBasePath(String basePath) {
        this.basePath = basePath;
    }

    public void setResourcePath(String resourcePath) {
        this.resourcePath = resourcePath;
    }
}
