/*
 * Adds to the generic parameter where a REST call sends it; paramType starts as QUERY until a
 * setter changes it.
 */
package org.mule.devkit.generation.core.domain.rest;

import org.mule.devkit.generation.core.domain.Parameter;

public class RestParameter extends Parameter {

    private ParamType paramType = ParamType.QUERY;

    public ParamType getParamType() {
        return paramType;
    }

    public void setParamType(ParamType paramType) {
        this.paramType = paramType;
    }

}
