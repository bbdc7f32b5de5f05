/*
 * Pairs each constant with its MIME type string, which RestTransformer compares with an
 * operation's first consumed type.
 */
package org.mule.devkit.generation.core.domain.rest;

/**
 * The content type a REST call sends.
 */
public enum ResponseContentType {
    JSON("application/json"), XML("application/xml"), FORM("application/x-www-form-urlencoded");

    private final String value;

    ResponseContentType(String value) {
        this.value = value;
    }

    public String getValue() {
        return value;
    }
}
