package org.mule.modules.salesforce.antlr.apex.rest;

import java.util.List;
import java.util.Map;

import org.mule.modules.salesforce.antlr.apex.JavaBaseListener;
import org.mule.modules.salesforce.apex.rest.representation.ApexClass;

/**
 * Collects an Apex class (annotations, members, methods, inner classes) while JavaParser parses it.
 * The collection comes with the Apex issue.
 */
public class ApexRestBaseListener extends JavaBaseListener {

    private final ApexRestParserHelper parserHelper;

    public ApexRestBaseListener(Map<String, String> sObjects, List<String> apexPrimitives) {
        this.parserHelper = new ApexRestParserHelper();
    }

    public ApexClass getApexClass() {
        throw new UnsupportedOperationException("Apex classes are not read yet");
    }

    public ApexRestParserHelper getParserHelper() {
        return parserHelper;
    }
}
