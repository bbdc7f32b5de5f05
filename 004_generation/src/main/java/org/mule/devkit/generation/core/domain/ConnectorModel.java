/*
 * Mutable holder for one connector's settings. Fields and API interfaces accumulate in the order
 * added and are returned as the very lists the model keeps, so adding through the getters changes
 * the model too.
 */
package org.mule.devkit.generation.core.domain;

import java.util.ArrayList;
import java.util.List;
import java.util.Map;

/**
 * A connector to generate: its name (the class is the name plus "Connector"), modifiers,
 * {@code @Connector} attributes, description, configurable fields and API interfaces.
 */
public class ConnectorModel {

    private String name;
    private String namespace;
    /**
     * Defaults to 1, the value the code model prints as public.
     */
    private int modifiers = 1;
    /**
     * Stays null until setProperties is called; the map given is kept, not copied.
     */
    private Map<String, String> properties;
    /**
     * Starts as the empty string, so it is never null unless set to null.
     */
    private String description = "";
    private final List<Field> fields = new ArrayList<Field>();
    private final List<ApiInterface> apiInterfaces = new ArrayList<ApiInterface>();

    public String getName() {
        return name;
    }

    public void setName(String name) {
        this.name = name;
    }

    public void setNamespace(String namespace) {
        this.namespace = namespace;
    }

    public int getModifiers() {
        return modifiers;
    }

    public void setModifiers(int modifiers) {
        this.modifiers = modifiers;
    }

    public Map<String, String> getProperties() {
        return properties;
    }

    public void setProperties(Map<String, String> properties) {
        this.properties = properties;
    }

    public String getDescription() {
        return description;
    }

    public void setDescription(String description) {
        this.description = description;
    }

    public List<Field> getFields() {
        return fields;
    }

    public void addField(Field field) {
        fields.add(field);
    }

    public List<ApiInterface> getApiInterfaces() {
        return apiInterfaces;
    }

    public void addApiInterface(ApiInterface apiInterface) {
        apiInterfaces.add(apiInterface);
    }
}
