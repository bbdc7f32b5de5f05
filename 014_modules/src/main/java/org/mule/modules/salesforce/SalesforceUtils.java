package org.mule.modules.salesforce;

import com.sforce.soap.partner.PartnerConnection;
import com.sforce.soap.partner.QueryResult;
import com.sforce.soap.partner.sobject.SObject;
import com.sforce.ws.ConnectionException;

import java.util.ArrayList;
import java.util.Arrays;
import java.util.Collections;
import java.util.HashMap;
import java.util.List;
import java.util.Map;

import org.apache.commons.lang.StringUtils;

import org.mule.modules.salesforce.exception.SalesforceException;
import org.mule.modules.salesforce.validator.dto.ApexClassesValidator;

/**
 * Helpers shared by the connector's parts.
 */
public final class SalesforceUtils {

    /**
     * Names of the Apex primitive types; a type with one of these names is no custom class.
     */
    public static final List<String> apexPrimitives = Collections.unmodifiableList(Arrays.asList(
            "Blob", "Boolean", "Date", "Datetime", "Decimal", "Double", "Id", "Integer", "Long", "Object",
            "String", "Time", "void"));

    private SalesforceUtils() {
    }

    /**
     * Reads the ApexClass rows with the given names, each as a map of its fields ("Name" and "Body"),
     * in one query through the connector's partner connection. An empty name list queries nothing.
     * Names that match no class are left out, or fail the call when failIfMissing is set.
     */
    public static List<Map<String, Object>> getApexClassesData(SalesforceConnector connector, List<String> classNames,
                                                             boolean failIfMissing) throws SalesforceException {
        List<Map<String, Object>> rows = new ArrayList<>();
        if (classNames.isEmpty()) {
            return rows;
        }
        List<String> quoted = new ArrayList<>();
        for (String name : classNames) {
            quoted.add("'" + ApexClassesValidator.escapeSoqlLiteral(name) + "'");
        }
        List<String> missing = new ArrayList<>(classNames);
        try {
            PartnerConnection connection = connector.getConfig().getPartnerConnection();
            QueryResult result = connection.query(
                    "SELECT Name, Body FROM ApexClass WHERE Name IN (" + StringUtils.join(quoted, ", ") + ")");
            while (true) {
                for (SObject record : result.getRecords()) {
                    Map<String, Object> row = new HashMap<>();
                    row.put("Name", record.getField("Name"));
                    row.put("Body", record.getField("Body"));
                    rows.add(row);
                    missing.removeIf(name -> name.equalsIgnoreCase(String.valueOf(row.get("Name"))));
                }
                if (result.isDone()) {
                    break;
                }
                result = connection.queryMore(result.getQueryLocator());
            }
        } catch (ConnectionException e) {
            throw new SalesforceException("Unable to read Apex classes " + classNames, e);
        }
        if (failIfMissing && !missing.isEmpty()) {
            throw new SalesforceException("Apex classes not found: " + missing);
        }
        return rows;
    }
}
