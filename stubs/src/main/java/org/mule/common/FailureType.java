/* Stand-in for the ESB host API (not available here): why a result failed. */
package org.mule.common;

public class FailureType {

    public static final FailureType UNSPECIFIED = new FailureType("UNSPECIFIED");

    private final String name;

    protected FailureType(String name) {
        this.name = name;
    }

    public String getName() {
        return name;
    }

    @Override
    public String toString() {
        return name;
    }
}
