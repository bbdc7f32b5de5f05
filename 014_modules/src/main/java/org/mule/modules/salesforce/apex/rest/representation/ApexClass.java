/*
 * Models a parsed Apex class: its annotation, member fields as Parameters, methods, nested classes
 * and name. Each list getter returns a fresh copy, so callers change the class only through the
 * set and add methods. The set methods replace the contents of the same internal list, while the
 * add methods append. getUrlWildCardParameters derives placeholder labels from the class
 * annotation's URL mapping.
 */
package org.mule.modules.salesforce.apex.rest.representation;

import java.io.Serializable;
import java.util.ArrayList;
import java.util.List;

import org.jetbrains.annotations.NotNull;

public class ApexClass implements Serializable {

    private static final long serialVersionUID = -7159630473377702037L;

    private Annotation classAnnotation;

    /**
     * Set when the object is created and never reassigned, so the list getters do not return null.
     */
    private List<Parameter> members = new ArrayList<Parameter>();

    private List<ApexMethod> methods = new ArrayList<ApexMethod>();

    private List<ApexClass> innerClasses = new ArrayList<ApexClass>();

    private String name;

    public Annotation getClassAnnotation() {
        return classAnnotation;
    }

    public void setClassAnnotation(@NotNull Annotation classAnnotation) {
        this.classAnnotation = classAnnotation;
    }

    @NotNull
    public List<Parameter> getMembers() {
        return new ArrayList<Parameter>(this.members);
    }

    public void setMembers(@NotNull List<Parameter> members) {
        // Clearing and then copying keeps this list private; a later change to the caller's list
        // does not reach it.
        this.members.clear();
        this.members.addAll(members);
    }

    public void addMembers(@NotNull List<Parameter> members) {
        this.members.addAll(members);
    }

    @NotNull
    public List<ApexMethod> getMethods() {
        return new ArrayList<ApexMethod>(this.methods);
    }

    public void setMethods(@NotNull List<ApexMethod> methods) {
        this.methods.clear();
        this.methods.addAll(methods);
    }

    public void addMethod(@NotNull ApexMethod method) {
        this.methods.add(method);
    }

    @NotNull
    public List<ApexClass> getInnerClasses() {
        return new ArrayList<ApexClass>(this.innerClasses);
    }

    public void setInnerClasses(@NotNull List<ApexClass> innerClasses) {
        this.innerClasses.clear();
        this.innerClasses.addAll(innerClasses);
    }

    public void addInnerClass(@NotNull ApexClass innerClass) {
        this.innerClasses.add(innerClass);
    }

    @NotNull
    public String getName() {
        return this.name;
    }

    public void setName(@NotNull String name) {
        this.name = name;
    }

    @NotNull
    public List<String> getUrlWildCardParameters() {
        List<String> result = new ArrayList<String>();
        if (this.classAnnotation != null &&
            "urlMapping".equals(this.classAnnotation.getAttributeKey()) &&
            this.classAnnotation.getAttributeValue() != null) {
            String urlCopy = this.classAnnotation.getAttributeValue();
            int index = urlCopy.indexOf("*");
            int count = 0;
            while (index != -1) {
                count++;
                // Cutting the string just past each match moves the search forward, so count rises
                // by one per asterisk and the loop ends when none remain.
                urlCopy = urlCopy.substring(index+1);
                index = urlCopy.indexOf("*");
                String parameterLabel = "Parameter" + count;
                // one numbered label per wildcard in the url mapping
                result.add(parameterLabel);
            }
        }
        return result;
    }
}
