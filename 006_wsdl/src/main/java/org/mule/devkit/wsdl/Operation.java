package org.mule.devkit.wsdl;

/**
 * An operation of a WSDL port type, with its documentation.
 */
public class Operation {

    private final String documentation;

    public Operation(String documentation) {
        this.documentation = documentation;
    }

    /**
     * The wsdl:documentation text, or null.
     */
    public String getDocumentation() {
        return documentation;
    }
}
