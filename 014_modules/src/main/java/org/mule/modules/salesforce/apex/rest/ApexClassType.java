/*
 * Mutable description of one Apex REST class: its name, its resource URL and per-method details
 * keyed by method name. Method names have their own add method, while the request, input and
 * output maps are returned live and filled directly by callers.
 */
package org.mule.modules.salesforce.apex.rest;

import java.util.ArrayList;
import java.util.HashMap;
import java.util.List;
import java.util.Map;

import org.jetbrains.annotations.NotNull;
import org.jetbrains.annotations.Nullable;

public class ApexClassType {
	private String className;

    private String resourceUrl;
    
    /**
     * Keeps insertion order and accepts duplicate names.
     */
    private final List<String> methodNames;
    private final Map<String, String> methodRequestTypes;
    private final Map<String, Map<String, String>> methodInputTypes; //Method Name  <String Name of the parameter, String Type of the parameter>
    private final Map<String, ApexClassInnerType> methodOutputType;
    
    {
    	methodNames = new ArrayList<String>();
    	methodRequestTypes = new HashMap<String, String>();
    	methodInputTypes = new HashMap<String, Map<String, String>>();
    	methodOutputType = new HashMap<String, ApexClassInnerType>();
    }
    
    @Nullable
    public String getResourceUrl() {
        return this.resourceUrl;
    }
    
    /**
     * Because this is a copy, changing the returned list never alters the stored names, unlike the
     * maps returned below.
     */
    public @NotNull List<String> getMethodNames() {
        //Defense copy
        return new ArrayList<String>(this.methodNames);
    }
    
    public void addMethodName(String methodName) {
        this.methodNames.add(methodName);
    }
    
    public Map<String, String> getMethodRequestTypes() {
        return this.methodRequestTypes;
    }
    
    public @NotNull Map<String, Map<String, String>> getMethodInputTypes() {
        return this.methodInputTypes;
    }
    
    public @NotNull Map<String, ApexClassInnerType> getMethodOutputType() {
        return this.methodOutputType;
    }


	public @NotNull String getClassName() {
		return className;
	}


	public void setClassName(String className) {
		this.className = className;
	}


	public void setResourceUrl(String resourceUrl) {
		this.resourceUrl = resourceUrl;
	}

}
