/*
 * Pairs a parameter name with its Type and renders both as "name=type", for example
 * "ids=List<String>" for a list type whose generic is String.
 */
package org.mule.modules.salesforce.apex.rest.representation;

import java.io.Serializable;

import org.jetbrains.annotations.NotNull;
import org.mule.modules.salesforce.exception.SalesforceException;

public class Parameter implements Serializable {

    private static final long serialVersionUID = -1428791997596204361L;

    private Type type;

    private String parameterName;

    /**
     * Leaves type and parameterName null until their setters are called.
     */
    public Parameter() {}

    public Parameter(String type) {
        this.type = new Type(type);
    }

    public Parameter(String type, String parameterName) {
        this.type = new Type(type);
        this.parameterName = parameterName;
    }

    @NotNull
    public Type getType() {
        return type;
    }

    public void setType(@NotNull Type type) {
        this.type = type;
    }

    public String getParameterName() {
        return parameterName;
    }

    public void setParameterName(@NotNull String parameterName) {
        this.parameterName = parameterName;
    }

    /**
     * Unlike getParameterAsString this does not throw, because Type.toString turns a type it
     * cannot render into the text "null".
     */
    @Override
    public String toString() {
        return this.parameterName + "=" + getType().toString();
    }

    @NotNull
    public String getParameterAsString() throws SalesforceException {
        return this.parameterName + "=" + getType().getTypeAsString();
    }

}
