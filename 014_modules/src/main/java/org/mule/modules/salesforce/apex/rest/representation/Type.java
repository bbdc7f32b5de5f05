/*
 * Describes an Apex type either as a plain name or as a List or Map that wraps a nested generic
 * Type. getTypeAsString renders the outer form and gets the inner name from getGenericType.
 * getGenericType follows the chain of generic types down to the first non-empty name. toString
 * wraps this, logging a failure instead of throwing it.
 */
package org.mule.modules.salesforce.apex.rest.representation;

import java.io.Serializable;

import org.apache.commons.lang.StringUtils;
import org.jetbrains.annotations.NotNull;
import org.jetbrains.annotations.Nullable;
import org.mule.modules.salesforce.exception.SalesforceException;
import org.slf4j.Logger;
import org.slf4j.LoggerFactory;

public class Type implements Serializable {

    private static final long serialVersionUID = 114229655144076537L;

    private static final Logger logger = LoggerFactory.getLogger(Type.class);

    private boolean isList = false;

    private boolean isMap = false;

    private Type genericTypeName;

    private String name = "";

    /**
     * Copies the nested generic recursively; a null argument keeps the defaults, so a source
     * without a generic gives the copy an empty Type in that slot.
     */
    public Type(@NotNull Type toClone) {
        if (toClone != null) {
            this.isList = toClone.isList;
            this.isMap = toClone.isMap;
            this.genericTypeName = new Type(toClone.genericTypeName);
            this.name = toClone.name;
        }
    }

    /**
     * Unlike the defaults, name becomes null here; getGenericType treats null like "" because
     * StringUtils.isEmpty checks both.
     */
    public void clear() {
        this.isList = false;
        this.isMap = false;
        this.genericTypeName = null;
        this.name = null;
    }

    public Type() {}

    public Type(@NotNull String typeName) {
        this.name = typeName;
    }

    public boolean isList() {
        return isList;
    }

    public void setList(boolean isList) {
        this.isList = isList;
    }

    public boolean isMap() {
        return isMap;
    }

    public void setMap(boolean isMap) {
        this.isMap = isMap;
    }

    @Nullable
    public String getName() {
        return name;
    }

    public void setName(@NotNull String name) {
        this.name = name;
    }

    @Nullable
    public Type getGenericTypeName() {
        return genericTypeName;
    }

    public void setGenericTypeName(@NotNull Type genericTypeName) {
        this.genericTypeName = genericTypeName;
    }

    @NotNull
    public String getGenericType() throws SalesforceException {
        String result;
        if (!StringUtils.isEmpty(this.name)) {
            result = this.name;
        } else {
            result = getGenericType(getGenericTypeName());
        }
        return result;
    }

    /**
     * Recurses through genericTypeName until it finds a non-empty name and throws once the chain
     * ends, so a type whose name and every nested name are empty cannot be rendered.
     */
    @NotNull
    private String getGenericType(Type type) throws SalesforceException {
        if (type == null) {
            throw new SalesforceException("Cannot extract generic type from a null type!");
        }
        String result;
        if (!StringUtils.isEmpty(type.name)) {
            result = type.name;
        } else {
            result = getGenericType(type.getGenericTypeName());
        }
        return result;
    }

    /**
     * For a list with name "" and generic Type("Account") this yields "List<Account>", and the map
     * branch yields "Map<String,Account>", so map keys are always written as String. isList is
     * checked first, so a type flagged as both renders as a List.
     */
    @NotNull
    public String getTypeAsString() throws SalesforceException {
        StringBuilder outputType = new StringBuilder();
        if (isList()) {
            outputType.append("List<");
            outputType.append(getGenericType());
            outputType.append(">");
        } else if (isMap()) {
            outputType.append("Map<String,");
            outputType.append(getGenericType());
            outputType.append(">");
        } else {
            outputType.append(getGenericType());
        }
        return outputType.toString();
    }

    @NotNull
    @Override
    public String toString() {
        String result;
        try {
        	result = getTypeAsString();
        } catch (SalesforceException e) {
        	logger.debug("Failed to get type as String! ", e);
        	result = "null";
        }
        return result;
    }
}
