package org.mule.devkit.tooling.github.model;

/**
 * One entry of a tree listing, filled by Gson from the JSON that the tree URL returns.
 */
public class TreeModel {

    private String path;
    private String url;

    public String getPath() {
        return path;
    }

    public String getUrl() {
        return url;
    }
}
