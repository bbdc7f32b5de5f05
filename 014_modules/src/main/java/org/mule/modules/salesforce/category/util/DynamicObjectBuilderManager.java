package org.mule.modules.salesforce.category.util;

import com.sforce.soap.partner.DescribeSObjectResult;
import com.sforce.soap.partner.Field;
import com.sforce.soap.partner.FieldType;
import com.sforce.soap.partner.PicklistEntry;
import com.sforce.ws.ConnectionException;

import java.util.ArrayList;
import java.util.List;

import org.mule.common.metadata.builder.DynamicObjectBuilder;
import org.mule.common.metadata.datatype.DataType;
import org.mule.modules.salesforce.SalesforceConnector;
import org.mule.modules.salesforce.category.converter.Converter;
import org.mule.modules.salesforce.category.converter.PrimitiveFieldTypeToDataTypeConverter;
import org.mule.modules.salesforce.category.enricher.MetadataEnricherFactory;
import org.mule.modules.salesforce.category.enricher.MetadataEnricherFactoryCreator;
import org.mule.modules.salesforce.exception.SalesforceConnectionException;
import org.mule.modules.salesforce.exception.SalesforceException;
import org.slf4j.Logger;
import org.slf4j.LoggerFactory;

/**
 * Adds the fields of an object description to a host metadata builder, one kind of field per method.
 * Related records (references and child relationships) are described as nested objects while the
 * reference level is above 0; each nesting lowers it by one, and its fields come from an enricher
 * factory of the same creator.
 */
public class DynamicObjectBuilderManager {

    private static final Logger logger = LoggerFactory.getLogger(DynamicObjectBuilderManager.class);

    private static final String[] ADDRESS_FIELDS = {"city", "country", "countryCode", "latitude", "longitude", "postalCode",
            "state", "stateCode", "street"};

    private final SalesforceConnector connector;
    private final DynamicObjectBuilder<?> builder;
    private final int referenceLevel;
    private final Converter<FieldType, DataType> dataTypeConverter = new PrimitiveFieldTypeToDataTypeConverter();
    private MetadataEnricherFactoryCreator metadataEnricherFactoryCreator;

    public DynamicObjectBuilderManager(SalesforceConnector connector, DynamicObjectBuilder<?> builder, int referenceLevel) {
        this.connector = connector;
        this.builder = builder;
        this.referenceLevel = referenceLevel;
    }

    /**
     * The creator whose factories describe the fields of related records.
     */
    public void setMetadataEnricherFactoryCreator(MetadataEnricherFactoryCreator metadataEnricherFactoryCreator) {
        this.metadataEnricherFactoryCreator = metadataEnricherFactoryCreator;
    }

    public DescribeSObjectResult describe(String sObjectType) throws SalesforceException {
        try {
            return connector.describeSobject(sObjectType, null);
        } catch (ConnectionException e) {
            throw new SalesforceConnectionException(e);
        }
    }

    /**
     * Runs the enricher the factory chooses for each field of the description.
     */
    public void addFields(DescribeSObjectResult describedSObject, MetadataEnricherFactory metadataEnricherFactory) {
        for (Field field : describedSObject.getFields()) {
            metadataEnricherFactory.createMetadataEnricher(field).enrich();
        }
    }

    public void addAsString(Field field) {
        addAsSimpleField(field);
    }

    /**
     * The allowed values are the field's picklist values.
     */
    public void addAsEnum(Field field) {
        List<String> values = new ArrayList<String>();
        if (field.getPicklistValues() != null) {
            for (PicklistEntry entry : field.getPicklistValues()) {
                values.add(entry.getValue());
            }
        }
        builder.addEnumField(field.getName(), values);
    }

    /**
     * Base64 content is described as bytes, any other value as a plain object.
     */
    public void addAsPojo(Field field) {
        builder.addPojoField(field.getName(), field.getType() == FieldType.base64 ? byte[].class : Object.class);
    }

    public void addAsAddress(Field field) {
        DynamicObjectBuilder<?> address = builder.addDynamicObjectField(field.getName());
        for (String component : ADDRESS_FIELDS) {
            boolean coordinate = component.equals("latitude") || component.equals("longitude");
            address.addSimpleField(component, coordinate ? DataType.DOUBLE : DataType.STRING);
        }
    }

    /**
     * The field holds the id of the related record; while the reference level allows, the record
     * itself is added under the relationship name with the fields of every type it may be.
     */
    public void addAsReference(Field field) throws SalesforceException {
        builder.addSimpleField(field.getName(), DataType.STRING);
        if (referenceLevel > 0 && field.getRelationshipName() != null) {
            List<DescribeSObjectResult> describedTypes = new ArrayList<DescribeSObjectResult>();
            for (String type : field.getReferenceTo()) {
                describedTypes.add(describe(type));
            }
            DynamicObjectBuilder<?> related = builder.addDynamicObjectField(field.getRelationshipName());
            for (DescribeSObjectResult describedType : describedTypes) {
                addNestedFields(related, describedType);
            }
        }
    }

    /**
     * The field stands for a child relationship: its name is the relationship name and its first
     * reference target the child type. While the reference level allows, it becomes a list of
     * objects with the child type's fields.
     */
    public void addAsList(Field field) {
        if (referenceLevel > 0) {
            String childType = field.getReferenceTo()[0];
            try {
                DescribeSObjectResult describedChild = describe(childType);
                addNestedFields(builder.addList(field.getName()).ofDynamicObject(childType), describedChild);
            } catch (SalesforceException e) {
                logger.warn("Unable to create metadata for child relationship: " + field.getName(), e);
            }
        }
    }

    public void addAsDouble(Field field) {
        addAsSimpleField(field);
    }

    public void addAsInteger(Field field) {
        addAsSimpleField(field);
    }

    public void addAsDate(Field field) {
        addAsSimpleField(field);
    }

    public void addAsDateTime(Field field) {
        addAsSimpleField(field);
    }

    public void addAsBoolean(Field field) {
        addAsSimpleField(field);
    }

    public void addAsLocation(Field field) {
        builder.addDynamicObjectField(field.getName()).addSimpleField("latitude", DataType.DOUBLE)
                .addSimpleField("longitude", DataType.DOUBLE);
    }

    private void addAsSimpleField(Field field) {
        builder.addSimpleField(field.getName(), dataTypeConverter.convert(field.getType()));
    }

    private void addNestedFields(DynamicObjectBuilder<?> nestedBuilder, DescribeSObjectResult describedSObject) {
        DynamicObjectBuilderManager nested = new DynamicObjectBuilderManager(connector, nestedBuilder, referenceLevel - 1);
        nested.setMetadataEnricherFactoryCreator(metadataEnricherFactoryCreator);
        nested.addFields(describedSObject, metadataEnricherFactoryCreator.createMetadataEnricherFactory(nested,
                describedSObject.getName(), referenceLevel - 1));
    }
}
