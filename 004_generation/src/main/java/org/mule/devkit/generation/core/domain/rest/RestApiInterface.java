package org.mule.devkit.generation.core.domain.rest;

import org.mule.devkit.generation.core.domain.ApiInterface;

/**
 * A REST resource: its path (e.g. /pet/{petId}) and operations.
 */
public class RestApiInterface extends ApiInterface {

    private String path;

    public String getPath() {
        return path;
    }

    public void setPath(String path) {
        this.path = path;
    }
}
