package org.mule.modules.salesforce.antlr.apex.rest;

import java.util.ArrayList;
import java.util.List;

/**
 * What ApexRestBaseListener met while parsing: the custom types (neither Apex primitives nor
 * sObjects) that must be fetched and parsed too.
 */
public class ApexRestParserHelper {

    private final List<String> customTypesEncountered = new ArrayList<>();

    public List<String> getCustomTypesEncountered() {
        return customTypesEncountered;
    }
}
