/*
 * Picks, for each Salesforce field, the enricher that will add it to the input metadata being
 * built. createMetadataEnricher first checks for a null field and then for a null field type, and
 * returns EmptyMetadataEnricher in either case; otherwise it switches on the FieldType. Every
 * enricher it makes shares the one builder manager given at construction. The sObject type is
 * consulted only for base64 fields.
 */
package org.mule.modules.salesforce.category.enricher;

import com.sforce.soap.partner.Field;

import org.jetbrains.annotations.NotNull;
import org.jetbrains.annotations.Nullable;
import org.mule.modules.salesforce.category.util.DynamicObjectBuilderManager;

/**
 * Create Metadata Enricher appropriate for given type of {@link Field}.
 *
 */
public class InputMetadataEnricherFactory implements MetadataEnricherFactory {

    /**
     * Passed to every enricher created, so all fields go into one object.
     */
    private DynamicObjectBuilderManager dynamicObjectBuilderManager;

    /**
     * Name of the sObject being described. It may be null, in which case base64 fields fall back
     * to strings.
     */
    private String sObjectType;


    public InputMetadataEnricherFactory(DynamicObjectBuilderManager dynamicObjectBuilderManager, String sObjectType) {
        this.dynamicObjectBuilderManager = dynamicObjectBuilderManager;
        this.sObjectType = sObjectType;
    }

    @Override
    @NotNull
    public MetadataEnricher createMetadataEnricher(@Nullable Field field) {

        return field == null ? new EmptyMetadataEnricher() : createMetadataEnricherBasedOnField(field);
    }

    private MetadataEnricher createMetadataEnricherBasedOnField(Field field) {

        return field.getType() == null ? new EmptyMetadataEnricher() : createMetadataEnricherBasedOnFieldType(field);
    }

    private MetadataEnricher createMetadataEnricherBasedOnFieldType(Field field) {

        MetadataEnricher metadataEnricher = null;

        switch (field.getType()) {
            case base64:
                metadataEnricher = base64Enrich(metadataEnricher, field);
                break;
            case combobox:
            case picklist:
            case multipicklist:
                metadataEnricher = new EnumMetadataEnricher(field, dynamicObjectBuilderManager);
                break;
            // Address fields, like location fields below, get EmptyMetadataEnricher here, so they
            // are left out of input metadata and only a warning is logged.
            case address:
                metadataEnricher = new EmptyMetadataEnricher();
                break;
            case _double:
                metadataEnricher = new DoubleMetadataEnricher(field, dynamicObjectBuilderManager);
                break;
            case _int:
                metadataEnricher = new IntegerMetadataEnricher(field, dynamicObjectBuilderManager);
                break;
            // If adding the reference throws SalesforceException, this enricher logs it and skips
            // the field rather than throwing.
            case reference:
                metadataEnricher = new InputReferenceMetadataEnricher(field, dynamicObjectBuilderManager);
                break;
            case location:
                metadataEnricher = new EmptyMetadataEnricher();
                break;
            case anyType:
                metadataEnricher = new PojoMetadataEnricher(field, dynamicObjectBuilderManager);
                break;
            case date:
                metadataEnricher = new DateMetadataEnricher(field, dynamicObjectBuilderManager);
                break;
            case datetime:
                metadataEnricher = new DateTimeMetadataEnricher(field, dynamicObjectBuilderManager);
                break;
            case _boolean:
                metadataEnricher = new BooleanMetadataEnricher(field, dynamicObjectBuilderManager);
                break;
            // Currency, percent, id and the other text-like types are all described as strings.
            case currency:
            case string:
            case textarea:
            case complexvalue:
            case datacategorygroupreference:
            case percent:
            case id:
            case phone:
            case email:
            case url:
            case encryptedstring:
                metadataEnricher = new StringMetadataEnricher(field, dynamicObjectBuilderManager);
                break;
            // Any FieldType not named above gets EmptyMetadataEnricher and is left out.
            default:
                metadataEnricher = new EmptyMetadataEnricher();
                break;
        }

        return metadataEnricher;
    }

    /**
     * Only the Body field of the Attachment sObject becomes a POJO. Every other base64 field, and
     * every base64 field when sObjectType is null, becomes a string. Example: ("Attachment",
     * "Body") gives PojoMetadataEnricher, while ("Document", "Body") gives StringMetadataEnricher.
     * The metadataEnricher argument is replaced in both branches.
     */
    public MetadataEnricher base64Enrich(MetadataEnricher metadataEnricher, Field field) {

        if (sObjectType != null && sObjectType.equals("Attachment") && field.getName().equals("Body")) {
            metadataEnricher = new PojoMetadataEnricher(field, dynamicObjectBuilderManager);
        } else {
            metadataEnricher = new StringMetadataEnricher(field, dynamicObjectBuilderManager);
        }
        return metadataEnricher;
    }
}
