/*
 * Holds one annotation as a qualified name plus a single attribute key and value; ApexClass and
 * ApexMethod each keep one of these to describe a class or method annotation.
 */
package org.mule.modules.salesforce.apex.rest.representation;

import java.io.Serializable;

import org.jetbrains.annotations.NotNull;

public class Annotation implements Serializable{

	private static final long serialVersionUID = -9132018326629044161L;

	private String qualifiedName;
	
	/**
	 * Only one key/value pair is stored; ApexClass reads URL wildcards only when this key is
	 * exactly "urlMapping".
	 */
	private String attributeKey;
	
	private String attributeValue;

	@NotNull
    public String getQualifiedName() {
        return qualifiedName;
    }

    public void setQualifiedName(@NotNull String qualifiedName) {
        this.qualifiedName = qualifiedName;
    }

	@NotNull
    public String getAttributeKey() {
        return attributeKey;
    }

    public void setAttributeKey(@NotNull String attributeKey) {
        this.attributeKey = attributeKey;
    }

	@NotNull
    public String getAttributeValue() {
        return attributeValue;
    }

    public void setAttributeValue(@NotNull String attributeValue) {
        this.attributeValue = attributeValue;
    }

}
