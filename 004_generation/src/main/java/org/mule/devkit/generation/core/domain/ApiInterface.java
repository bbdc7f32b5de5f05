package org.mule.devkit.generation.core.domain;

import java.util.ArrayList;
import java.util.List;

/**
 * A WSDL port type (its service endpoint interface) or a REST resource, with its operations.
 */
public class ApiInterface {

    private String name;
    private Class<?> clazz;
    private String description = "";
    private final List<Operation> operations = new ArrayList<Operation>();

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

    /**
     * The live list, in the order added.
     */
    public List<Operation> getOperations() {
        return operations;
    }

    public void addOperation(Operation operation) {
        operations.add(operation);
    }
}
