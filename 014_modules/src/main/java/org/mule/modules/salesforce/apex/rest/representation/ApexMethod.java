/*
 * Describes one Apex method: its name, output Parameter, ordered input Parameters and an optional
 * HTTP method annotation. getInputParameters hands out a copy, so inputs change only through
 * addInputParameter or setInputParameters. addInputParameter appends in call order, and
 * setInputParameters replaces them all.
 */
package org.mule.modules.salesforce.apex.rest.representation;

import java.io.Serializable;
import java.util.ArrayList;
import java.util.List;

import org.jetbrains.annotations.NotNull;
import org.jetbrains.annotations.Nullable;

public class ApexMethod implements Serializable {

    private static final long serialVersionUID = -5882717718632177146L;

    private Parameter output;

    private List<Parameter> inputParameters = new ArrayList<Parameter>();

    private String name;

    private Annotation httpMethodAnnotation;

    @NotNull
    public Parameter getOutput() {
        return output;
    }

    public void setOutput(@NotNull Parameter output) {
        this.output = output;
    }

    @NotNull
    public List<Parameter> getInputParameters() {
        return new ArrayList<Parameter>(this.inputParameters);
    }

    public void addInputParameter(@NotNull Parameter inputParameter) {
        this.inputParameters.add(inputParameter);
    }

    @NotNull
    public String getName() {
        return name;
    }

    public void setName(@NotNull String name) {
        this.name = name;
    }

    @Nullable
    public Annotation getHttpMethodAnnotation() {
        return httpMethodAnnotation;
    }

    public void setHttpMethodAnnotation(@NotNull Annotation httpMethodAnnotation) {
        this.httpMethodAnnotation = httpMethodAnnotation;
    }

    /**
     * Clears first, so passing an empty list removes every input parameter.
     */
    public void setInputParameters(@NotNull List<Parameter> inputParameters) {
        this.inputParameters.clear();
        this.inputParameters.addAll(inputParameters);
    }
}
