/*
 * Checks that each named Apex class exists in the connected org. validate copies the given names
 * into the apexClassNames field, and the private helpers then build a SOQL IN query from that
 * field, run it through the partner connection, and subtract every returned Name from a copy of
 * the input. Any names left over are reported as one error under apexClassNames. A null or empty
 * list passes without any query being run.
 */
package org.mule.modules.salesforce.validator.dto;

import com.sforce.soap.partner.PartnerConnection;
import com.sforce.soap.partner.QueryResult;
import com.sforce.soap.partner.sobject.SObject;
import com.sforce.ws.ConnectionException;

import java.util.ArrayList;
import java.util.List;

import org.jetbrains.annotations.NotNull;
import org.jetbrains.annotations.Nullable;
import org.mule.modules.salesforce.validator.Errors;
import org.mule.modules.salesforce.validator.Validator;
import org.slf4j.Logger;
import org.slf4j.LoggerFactory;

public class ApexClassesValidator implements Validator<List<String>> {

    private static final Logger logger = LoggerFactory.getLogger(ApexClassesValidator.class);

    private static final String NAME_FIELD = "Name";

    private static final String APEX_CLASS_QUERY_TEMPLATE = "SELECT Name FROM ApexClass WHERE Name IN (%s)";

    private static final String UN_EXISTING_ERROR_TEMPLATE = "The following classes does not exist: %s";

    private PartnerConnection partnerConnection;

    /**
     * Set at the start of each validate call; the helper methods read it instead of taking the
     * list as a parameter.
     */
    private List<String> apexClassNames;

    public ApexClassesValidator(PartnerConnection partnerConnection) {
        this.partnerConnection = partnerConnection;
    }

    @Override
    public boolean validate(@Nullable List<String> object, @NotNull Errors errors) {

        if (object != null) {
            // Copy the list for suit the specific management of this validator.
            apexClassNames = new ArrayList<>(object);
        } else {
            apexClassNames = null;
        }

        // Details are set even when validation passes; only added errors decide the result.
        errors.setDetails("Invalid ApexClassNames list.");

        // Cannot call any validation if the apexClassName list is null or empty
        if (apexClassNames != null && !apexClassNames.isEmpty()) {
            List<String> unExistingApexClasses = lookUpForUnExistingApexClasses();
            if (!unExistingApexClasses.isEmpty()) {
                errors.addError("apexClassNames", String.format(UN_EXISTING_ERROR_TEMPLATE, unExistingApexClasses));
            }
        }

        return !errors.hasErrors();
    }

    private List<String> lookUpForUnExistingApexClasses() {
        String queryForExistingApexClasses = prepareQueryBasedOnApexClassList();

        QueryResult apexClassQueryResults = executeQuery(queryForExistingApexClasses);

        return computeUnExistingApexClasses(apexClassQueryResults);
    }

    private List<String> computeUnExistingApexClasses(QueryResult apexClassQueryResults) {
        List<String> unExistingApexClasses = new ArrayList<>();

        // Starts from every requested name and removes one matching entry per returned record;
        // when the query failed and returned null, nothing is removed and every name is reported.
        unExistingApexClasses.addAll(apexClassNames);

        if (apexClassQueryResults != null && apexClassQueryResults.getRecords() != null && apexClassQueryResults.getRecords().length > 0) {
            for (SObject apexClass : apexClassQueryResults.getRecords()) {
                String foundApexClassName = (String) apexClass.getSObjectField(NAME_FIELD);
                unExistingApexClasses.remove(foundApexClassName);
            }
        }

        return unExistingApexClasses;
    }

    private QueryResult executeQuery(String queryForExistingApexClasses) {
        QueryResult queryResult = null;
        try {
            queryResult = partnerConnection.query(queryForExistingApexClasses);
        } catch (ConnectionException e) {
            logger.error("Unable to retrieve ApexClasses", e);
        }

        return queryResult;
    }

    private String prepareQueryBasedOnApexClassList() {
        String apexClassNamesEnumeration = getApexClassNamesDelimitedByComma();
        return String.format(APEX_CLASS_QUERY_TEMPLATE, apexClassNamesEnumeration);
    }

    private String getApexClassNamesDelimitedByComma() {
        StringBuilder apexClassNamesDelimitedByCommaBuilder = new StringBuilder();
        for (String apexClassName : apexClassNames) {
            apexClassNamesDelimitedByCommaBuilder.append("'" + escapeSoqlLiteral(apexClassName) + "'");
            apexClassNamesDelimitedByCommaBuilder.append(",");
        }
        // Drops the trailing comma; validate only reaches here with a non-empty list, so there is
        // always one to delete. For example, A and O'Neil give 'A','O\'Neil'.
        apexClassNamesDelimitedByCommaBuilder.deleteCharAt(apexClassNamesDelimitedByCommaBuilder.length() - 1);
        return apexClassNamesDelimitedByCommaBuilder.toString();
    }

    // Escapes backslashes and single quotes so the value stays inside the SOQL string literal.
    public static String escapeSoqlLiteral(String value) {
        // Backslashes are doubled before quotes are escaped, so the backslashes added in front of
        // quotes are not doubled again; a null value becomes the text null.
        return String.valueOf(value).replace("\\", "\\\\").replace("'", "\\'");
    }
}
