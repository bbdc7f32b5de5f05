/* Stand-in for the ESB host API (not available here): a field named in a DSQL query ("*" for all fields). */
package org.mule.common.query;

public class Field {

    private final String name;

    public Field(String name) {
        this.name = name;
    }

    public String getName() {
        return name;
    }
}
