package org.mule.devkit.it;

/**
 * The object that passthru-complex-ref takes, given as a reference or built from a
 * my-complex-object element.
 */
public class MyComplexObject {

    private String value;

    public String getValue() {
        return value;
    }

    public void setValue(String value) {
        this.value = value;
    }

    @Override
    public String toString() {
        return "MyComplexObject(" + value + ")";
    }

}
