/*
 * Bean for one operation: its name, return type, modifier, summary, parameters in the order added,
 * and declared exceptions.
 */
package org.mule.devkit.generation.core.domain;

import java.util.ArrayList;
import java.util.List;

/**
 * One operation of an API interface; it becomes a processor of the connector.
 */
public class Operation {

    private String name;
    /**
     * void.class, not null, marks "no return value"; hasReturnType compares against it.
     */
    private Class<?> returnType = void.class;
    /**
     * Defaults to 1, the value the code model prints as public.
     */
    private int modifier = 1;
    private String summary = "";
    private final List<Parameter> params = new ArrayList<Parameter>();
    /**
     * Not final: setExceptions replaces the list object itself, so a list passed in is kept and
     * later changes to it show here.
     */
    private List<Class<?>> exceptions = new ArrayList<Class<?>>();

    public String getName() {
        return name;
    }

    public void setName(String name) {
        this.name = name;
    }

    public Class<?> getReturnType() {
        return returnType;
    }

    public void setReturnType(Class<?> returnType) {
        this.returnType = returnType;
    }

    public boolean hasReturnType() {
        return !void.class.equals(returnType);
    }

    public int getModifier() {
        return modifier;
    }

    public void setModifier(int modifier) {
        this.modifier = modifier;
    }

    public String getSummary() {
        return summary;
    }

    public void setSummary(String summary) {
        this.summary = summary;
    }

    public List<Parameter> getParams() {
        return params;
    }

    public void addParam(Parameter param) {
        params.add(param);
    }

    /**
     * True once any parameter has been added.
     */
    public boolean hasParams() {
        return !params.isEmpty();
    }

    public List<Class<?>> getExceptions() {
        return exceptions;
    }

    public void setExceptions(List<Class<?>> exceptions) {
        this.exceptions = exceptions;
    }
}
