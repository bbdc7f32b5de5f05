package org.mule.devkit.wsdl;

/**
 * A port type of a WSDL, by its local name.
 */
public class PortType {

    private final String name;

    public PortType(String name) {
        this.name = name;
    }

    public String getName() {
        return name;
    }
}
