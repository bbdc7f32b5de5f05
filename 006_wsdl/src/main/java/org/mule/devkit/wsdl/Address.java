package org.mule.devkit.wsdl;

/**
 * The SOAP address of a service port.
 */
public class Address {

    private final String location;

    public Address(String location) {
        this.location = location;
    }

    public String getLocation() {
        return location;
    }
}
