/*
 * Bean describing one operation parameter, including whether it goes in a header.
 */
package org.mule.devkit.generation.core.domain;

/**
 * A parameter of an operation. Parameters are required unless set otherwise, and have no default
 * value (the empty string).
 */
public class Parameter {

    private String name;
    private Class<?> clazz;
    private String description = "";
    /**
     * Required by default; setRequired(false) makes it optional.
     */
    private boolean required = true;
    /**
     * The empty string here, unlike Field, whose missing default is null; Field.hasDefault treats
     * both as no default.
     */
    private String defaultValue = "";
    /**
     * False unless set, so parameters are not headers by default.
     */
    private boolean headerParameter;

    public String getName() {
        return name;
    }

    public void setName(String name) {
        this.name = name;
    }

    public Class<?> getClazz() {
        return clazz;
    }

    public void setClazz(Class<?> clazz) {
        this.clazz = clazz;
    }

    public String getDescription() {
        return description;
    }

    public void setDescription(String description) {
        this.description = description;
    }

    public boolean isRequired() {
        return required;
    }

    public void setRequired(boolean required) {
        this.required = required;
    }

    public String getDefaultValue() {
        return defaultValue;
    }

    public boolean isHeaderParameter() {
        return headerParameter;
    }

    public void setHeaderParameter(boolean headerParameter) {
        this.headerParameter = headerParameter;
    }
}
