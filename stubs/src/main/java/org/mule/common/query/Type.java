/* Stand-in for the ESB host API (not available here): the type a DSQL query reads (its FROM part). */
package org.mule.common.query;

public class Type {

    private final String name;

    public Type(String name) {
        this.name = name;
    }

    public String getName() {
        return name;
    }
}
