package org.mule.modules.salesforce.category.util;

import com.sforce.soap.partner.DescribeSObjectResult;
import com.sforce.soap.partner.Field;

import java.util.ArrayList;
import java.util.LinkedHashMap;
import java.util.List;
import java.util.Map;
import java.util.regex.Matcher;
import java.util.regex.Pattern;

import org.mule.common.metadata.DefaultMetaData;
import org.mule.common.metadata.MetaData;
import org.mule.common.metadata.MetaDataKey;
import org.mule.common.metadata.builder.DefaultMetaDataBuilder;
import org.mule.common.metadata.builder.DynamicObjectBuilder;
import org.mule.modules.salesforce.SalesforceConnector;
import org.mule.modules.salesforce.category.enricher.OutputMetadataEnricherFactory;
import org.mule.modules.salesforce.exception.SalesforceException;

/**
 * Builds the metadata of a native (SOQL) query's result from the fields it selects: the key's id
 * is the query, e.g. "SELECT Name, Amount, Account.Name FROM Opportunity WHERE ...". Each selected
 * field of the FROM object is described as in output metadata; a path through a relationship
 * ("Account.Name") adds the related object under the relationship name with the fields selected
 * from it. Names are matched ignoring case; names the object does not have are left out. The select
 * list is read as plain field names and paths (no subqueries).
 */
public class NativeQueryMetadataBuilder {

    private static final Pattern SELECT = Pattern.compile("(?is)\\s*SELECT\\s+(.+?)\\s+FROM\\s+(\\w+)\\b.*");

    private final SalesforceConnector connector;

    public NativeQueryMetadataBuilder(SalesforceConnector connector) {
        this.connector = connector;
    }

    public MetaData buildMetadataNativeQuery(MetaDataKey key) throws SalesforceException {
        Matcher query = SELECT.matcher(key.getId());
        if (!query.matches()) {
            throw new SalesforceException("Not a SOQL query: " + key.getId());
        }
        DefaultMetaDataBuilder metaDataBuilder = new DefaultMetaDataBuilder();
        List<String> selected = new ArrayList<String>();
        for (String field : query.group(1).split(",")) {
            selected.add(field.trim());
        }
        addSelectedFields(metaDataBuilder.createDynamicObject(query.group(2)), query.group(2), selected);
        return new DefaultMetaData(metaDataBuilder.build());
    }

    private void addSelectedFields(DynamicObjectBuilder<?> builder, String sObjectType, List<String> selected)
            throws SalesforceException {
        DynamicObjectBuilderManager manager = new DynamicObjectBuilderManager(connector, builder, 0);
        DescribeSObjectResult describedSObject = manager.describe(sObjectType);
        OutputMetadataEnricherFactory enricherFactory = new OutputMetadataEnricherFactory(manager, sObjectType);
        Map<String, List<String>> selectedByRelationship = new LinkedHashMap<String, List<String>>();
        for (String path : selected) {
            int dot = path.indexOf('.');
            if (dot > 0) {
                String relationship = path.substring(0, dot).toLowerCase();
                if (!selectedByRelationship.containsKey(relationship)) {
                    selectedByRelationship.put(relationship, new ArrayList<String>());
                }
                selectedByRelationship.get(relationship).add(path.substring(dot + 1));
            } else {
                for (Field field : describedSObject.getFields()) {
                    if (field.getName().equalsIgnoreCase(path)) {
                        enricherFactory.createMetadataEnricher(field).enrich();
                    }
                }
            }
        }
        for (Field field : describedSObject.getFields()) {
            String relationship = field.getRelationshipName();
            if (relationship != null && selectedByRelationship.containsKey(relationship.toLowerCase())) {
                addSelectedFields(builder.addDynamicObjectField(relationship), field.getReferenceTo()[0],
                        selectedByRelationship.get(relationship.toLowerCase()));
            }
        }
    }
}
