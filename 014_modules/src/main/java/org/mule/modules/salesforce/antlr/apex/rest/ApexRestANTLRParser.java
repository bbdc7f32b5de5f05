package org.mule.modules.salesforce.antlr.apex.rest;

import java.util.ArrayList;
import java.util.HashMap;
import java.util.List;
import java.util.Map;

import org.antlr.v4.runtime.ANTLRInputStream;
import org.antlr.v4.runtime.CommonTokenStream;
import org.antlr.v4.runtime.Lexer;
import org.mule.modules.salesforce.SalesforceConnector;
import org.mule.modules.salesforce.SalesforceUtils;
import org.mule.modules.salesforce.antlr.apex.JavaLexer;
import org.mule.modules.salesforce.antlr.apex.JavaParser;
import org.mule.modules.salesforce.apex.rest.representation.ApexClass;
import org.mule.modules.salesforce.exception.SalesforceException;

/*
 * A wrapper to the Apex Rest ANTLR for the sake of convenience
 */
public class ApexRestANTLRParser {
	private Map<String, String> sObjects;
	private Map<String, ApexClass> apexClassesMapNeeded; 	//not thread-safe
	private SalesforceConnector connector;
	
	public ApexRestANTLRParser(Map<String, String> sObjects, SalesforceConnector connector){
		this.sObjects = sObjects;
		this.apexClassesMapNeeded = new HashMap<String, ApexClass>();
		this.connector = connector;
	}

	public Map<String, String> getsObjects() {
		return sObjects;
	}

	public void setsObjects(Map<String, String> sObjects) {
		this.sObjects = sObjects;
	}

	/**
	 * Parse an Apex Class and resolves whether we need to query Salesforce for other Apex Classes definition
	 * @param apexClassBody source of the Apex class
	 * @return the parsed Apex class
	 * @throws SalesforceException
	 */
	public ApexClass parse(String apexClassBody) throws SalesforceException{
	    // This method is recursive: each fetched class body goes back through parse, so every
	    // class reachable through custom types lands in apexClassesMapNeeded. The map lives as
	    // long as the parser, so one instance accumulates classes across calls.
	    Lexer lexer = new JavaLexer(new ANTLRInputStream(apexClassBody));
		
		// Get a list of matched tokens
        CommonTokenStream tokens = new CommonTokenStream(lexer);
         
        // Pass the tokens to the parser
        JavaParser parser = new JavaParser(tokens);
         
        // Listener that builds the Apex class model
        ApexRestBaseListener listener = new ApexRestBaseListener(this.sObjects, SalesforceUtils.apexPrimitives);
        
        //Attach our listener and parse from the compilation unit
        parser.addParseListener(listener);
        parser.compilationUnit();
        
        ApexClass parsedApexClass = listener.getApexClass();
        // The class is recorded before its custom types are resolved, so a cycle ends. If A uses B
        // and B uses A, parsing B finds A already in the map and does not fetch it again.
        apexClassesMapNeeded.put(parsedApexClass.getName(), parsedApexClass);
        
        // Parse for apex classes we need
        parseEncounteredCustomTypes(listener.getParserHelper().getCustomTypesEncountered());
        
        return parsedApexClass;
	}
	
	private void parseEncounteredCustomTypes(List<String> customTypes) throws SalesforceException{
		List<String> apexClassesNeedParsing = new ArrayList<String>();
		for (String customType : customTypes) {
			// Inner types are looked up by their outer class name.
			String primaryApexClass = getPrimaryApexClass(customType);
			if(!apexClassesMapNeeded.containsKey(primaryApexClass)){
				apexClassesNeedParsing.add(primaryApexClass);
			}
		}
		List<Map<String, Object>> data = SalesforceUtils.getApexClassesData(this.connector, apexClassesNeedParsing, false);
		for (Map<String, Object> aData : data) {
			// Each row's "Body" entry is taken as the Apex source to parse.
			String classBody = (String) aData.get("Body");
			parse(classBody);
		}
	}
	
	/**
	 * For Inner Classes
	 * @param apexClassName possibly qualified class name
	 * @return the outer class name
	 */
	public String getPrimaryApexClass(String apexClassName){
		// Keeps the text before the first dot. "Outer.Inner" gives "Outer" and "A.B.C" gives "A";
		// a name without a dot is returned unchanged.
		String primaryApexClass = apexClassName;
		if(apexClassName.contains(".")){
			primaryApexClass = apexClassName.substring(0, apexClassName.indexOf("."));
		}
		return primaryApexClass;
	}

	public Map<String, ApexClass> getApexClassesMapNeeded() {
		// Returns the live map, not a copy.
		return apexClassesMapNeeded;
	}

	public void setApexClassesMapNeeded(Map<String, ApexClass> apexClassesMapNeeded) {
		this.apexClassesMapNeeded = apexClassesMapNeeded;
	}
	
}
