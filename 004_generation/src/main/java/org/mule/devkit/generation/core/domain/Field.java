/*
 * Plain bean for one configurable connector field.
 */
package org.mule.devkit.generation.core.domain;

/**
 * A configurable field of the connector, optional with a default when it has one.
 */
public class Field {

    private String name;
    private Class<?> clazz;
    private String description = "";
    /**
     * Null until set, which means no default.
     */
    private String defaultValue;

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

    public String getDefaultValue() {
        return defaultValue;
    }

    public void setDefaultValue(String defaultValue) {
        this.defaultValue = defaultValue;
    }

    /**
     * Null and the empty string both count as no default: "" gives false, "10" gives true.
     */
    public boolean hasDefault() {
        return defaultValue != null && !defaultValue.isEmpty();
    }
}
