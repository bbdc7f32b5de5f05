/*
 * Builds, for one sObject type, a service that maps field names to value converters, using
 * describe metadata fetched through the connector. create describes the type and appends a
 * synthetic string field named type. It then fills the service with one converter per field and,
 * while depth stays above zero, one per child relationship. Services are shared through a cache
 * map keyed by type name and are stored there before they are filled, so a reference back to a
 * type already being built finds it in the cache and the recursion stops. The mutable instance
 * fields carry state between the private steps of one build, so each call must finish before
 * another starts on the same instance.
 */
package org.mule.modules.salesforce.metadata;

import com.sforce.soap.partner.ChildRelationship;
import com.sforce.soap.partner.DescribeSObjectResult;
import com.sforce.soap.partner.Field;
import com.sforce.soap.partner.FieldType;
import com.sforce.ws.ConnectionException;

import java.util.Arrays;
import java.util.HashMap;
import java.util.Map;

import org.jetbrains.annotations.NotNull;
import org.jetbrains.annotations.Nullable;
import org.mule.modules.salesforce.SalesforceConnector;
import org.mule.modules.salesforce.exception.SalesforceException;
import org.mule.modules.salesforce.metadata.converter.ValueConverter;
import org.mule.modules.salesforce.metadata.converter.ValueConverterFactory;
import org.slf4j.Logger;
import org.slf4j.LoggerFactory;

public class FieldValueConverterServiceFactory {
    private static final Logger logger = LoggerFactory.getLogger(FieldValueConverterServiceFactory.class);

    private final ValueConverterFactory valueConverterFactory;
    private final SalesforceConnector salesforceConnector;
    /**
     * Shared with every factory created recursively from this one; keys are sObject type names,
     * and a null type is a key like any other.
     */
    private final Map<String, FieldValueConverterService> fieldValueConverterServiceCache;
    /**
     * Belongs to this instance only: nested factories start with an empty describe cache, and
     * failed describes are never stored, so they are tried again on the next request.
     */
    private final Map<String, DescribeSObjectResult> describedSObjectsCache = new HashMap<String, DescribeSObjectResult>();

    /**
     * Working list for the current build; the address and location helpers replace it before they
     * rerun the build.
     */
    private Field[] fields;
    /**
     * Stays null when depth is zero or below, which turns the child-relationship step into a
     * no-op.
     */
    private ChildRelationship[] childRelationships;
    private String sObjectType;
    /**
     * Levels of child relationships still to follow: child factories get one less, while reference
     * factories get the same value.
     */
    private int depthForFindingConverters;
    /**
     * The service being filled by the current build, and the value that create returns.
     */
    private FieldValueConverterServiceImpl fieldValueConverterService;

    public FieldValueConverterServiceFactory(@NotNull ValueConverterFactory valueConverterFactory,
                                             @NotNull SalesforceConnector salesforceConnector,
                                             @NotNull Map<String, FieldValueConverterService> fieldValueConverterServiceCache,
                                             int maxDepthForFindingConverters) {
        this.valueConverterFactory = valueConverterFactory;
        this.salesforceConnector = salesforceConnector;
        this.fieldValueConverterServiceCache = fieldValueConverterServiceCache;
        this.depthForFindingConverters = maxDepthForFindingConverters;
    }

    /**
     * A failed describe still yields a service, holding only the converter for the synthetic type
     * field. Example with depth 2: the root's children are built at depth 1 and their children at
     * depth 0, so those grandchildren skip child relationships entirely.
     */
    public FieldValueConverterService create(@Nullable String type) throws SalesforceException {
        this.sObjectType = type;
        DescribeSObjectResult describedSObject = getDescribedSObject(type);
        this.fields = getFields(describedSObject);
        if (depthForFindingConverters > 0) {
            this.childRelationships = getChildRelationshipsFromDescribedSObject(describedSObject);
        }

        createFromFieldsAndChildRelationshipArrays();

        return fieldValueConverterService;
    }

    /**
     * The order matters: the service must be fetched or created, and then cached, before any
     * converters are added, because the field and child steps may recurse into types that refer
     * back to this one.
     */
    private void createFromFieldsAndChildRelationshipArrays() throws SalesforceException {
        createInstanceOfFieldValueConverterServiceImplOrGetItFromCache();
        enhanceFieldValueConverterServiceWithValueConvertersForFields();
        enhanceFieldValueConverterServiceWithValueConvertersForChildRelationships();
    }

    private void createInstanceOfFieldValueConverterServiceImplOrGetItFromCache() {
        // A service already in the cache is reused and filled again; converters stored under a
        // name that is already present replace the old ones.
        fieldValueConverterService = (FieldValueConverterServiceImpl) fieldValueConverterServiceCache.get(sObjectType);
        if (fieldValueConverterService == null) {
            fieldValueConverterService = new FieldValueConverterServiceImpl();
            // Cached before it is filled, so recursive builds for types that point back here find
            // this instance instead of starting a new build.
            fieldValueConverterServiceCache.put(sObjectType, fieldValueConverterService);
        }
    }

    private void enhanceFieldValueConverterServiceWithValueConvertersForFields() throws SalesforceException {

        // Null entries are skipped; the location field list depends on this for its unset last
        // slot.
        for (Field field : this.fields) {
            if (field != null) {
                addConverterForField(field);
            }
        }
    }

    private void enhanceFieldValueConverterServiceWithValueConvertersForChildRelationships() throws SalesforceException {
        if (childRelationships != null) {

            for (ChildRelationship childRelationship : childRelationships) {
                if (childRelationship != null) {
                    String relationshipName = childRelationship.getRelationshipName();
                    // Falls back to the child's field name when the relationship has no name; if
                    // both are null or empty, addConverterForField logs the problem and stores
                    // nothing.
                    relationshipName = (relationshipName == null) ? childRelationship.getField() : relationshipName;
                    String referencedType = childRelationship.getChildSObject();

                    // Check whether converter for referenced type has been already created
                    FieldValueConverterService fieldValueConverterServiceFromCache = fieldValueConverterServiceCache
                            .get(referencedType);

                    if (fieldValueConverterServiceFromCache == null) {
                        // A new factory with depth reduced by one builds the child type; it shares
                        // the service cache but starts with its own describe cache.
                        final FieldValueConverterServiceFactory fieldValueConverterServiceFactory = new FieldValueConverterServiceFactory(
                                new ValueConverterFactory(), salesforceConnector, fieldValueConverterServiceCache,
                                depthForFindingConverters - 1);
                        final FieldValueConverterService relationshipFieldValueConverterService = fieldValueConverterServiceFactory
                                .create(referencedType);

                        if (relationshipFieldValueConverterService != null) {
                            ValueConverter referencedTypeValueConverter = valueConverterFactory
                                    .createComplexTypeValueConverter(relationshipFieldValueConverterService);
                            fieldValueConverterService.addConverterForField(relationshipName, referencedTypeValueConverter);
                        }
                    } else {
                        // The cached service may still be in the middle of being filled higher up
                        // the recursion; it is wrapped as it is, so converters added to it later
                        // also take effect through this wrapper.
                        fieldValueConverterService.addConverterForField(relationshipName,
                                valueConverterFactory.createComplexTypeValueConverter(fieldValueConverterServiceFromCache));
                    }
                }
            }
        }
    }


    private void addConverterForField(Field field) throws SalesforceException {
        // A field with no type gets the unknown converter, which is also the switch's default for
        // types it does not list.
        if (field.getType() == null) {
            fieldValueConverterService.addConverterForField(field.getName(), valueConverterFactory.createUnknownValueConverter());
        } else {
            addConverterBasedOnFieldType(field);
        }
    }

    /**
     * Example: three described fields give an array of four, with the synthetic type field at
     * index 3; a null or failed describe gives an array holding only that field.
     */
    private Field[] getFields(DescribeSObjectResult describedSObject) throws SalesforceException {
        Field[] fieldList = getFieldsFromDescribedSObject(describedSObject);
        Field[] fieldsWithType = Arrays.copyOf(fieldList, fieldList.length + 1);
        fieldsWithType[fieldList.length] = getTypeField();
        return fieldsWithType;
    }

    /**
     * Checks this instance's cache first; on a ConnectionException it logs the error and returns
     * null.
     */
    private DescribeSObjectResult getDescribedSObject(String type) {
        DescribeSObjectResult describeSObjectResult = describedSObjectsCache.get(type);
        if (describeSObjectResult == null) {
            try {
                describeSObjectResult = salesforceConnector.describeSobject(type, null);
                describedSObjectsCache.put(type, describeSObjectResult);
            } catch (ConnectionException e) {
                logger.error("Unable to be retrieve metadata of sObject: {}", type, e);
            }
        } else {
            logger.debug("Found describedSObject in cache: {}", type);
        }
        return describeSObjectResult;
    }

    private Field[] getFieldsFromDescribedSObject(DescribeSObjectResult describedSObject) {
        // A null describe result and a null field list both become an empty array, so callers can
        // loop without null checks.
        Field[] fields = describedSObject == null ? null : describedSObject.getFields();
        fields = fields == null ? new Field[0] : fields;
        return fields;
    }

    private ChildRelationship[] getChildRelationshipsFromDescribedSObject(DescribeSObjectResult describedSObject) {
        // Handled the same way as fields: no describe result or no relationships gives an empty
        // array.
        ChildRelationship[] childRelationshipList = describedSObject == null ? null : describedSObject.getChildRelationships();
        childRelationshipList = childRelationshipList == null ? new ChildRelationship[0] : childRelationshipList;
        return childRelationshipList;
    }

    /**
     * Synthetic string field named type, added to every described field list so that this key is
     * converted as a string.
     */
    private Field getTypeField() {
        Field field = new Field();
        field.setName("type");
        field.setType(FieldType.string);
        return field;
    }

    private void addConverterBasedOnFieldType(Field field) throws SalesforceException {
        // Maps each listed field type to a converter; address, location, reference and base64
        // fields go to helpers that need more than one plain converter.
        switch (field.getType()) {
            case _double:
                fieldValueConverterService.addConverterForField(field.getName(),
                        valueConverterFactory.createDoubleValueConverter());
                break;
            case _int:
                fieldValueConverterService.addConverterForField(field.getName(),
                        valueConverterFactory.createIntegerValueConverter());
                break;
            case address:
                addConverterAddressField(field);
                break;
            case location:
                addConverterLocationField(field);
                break;
            case reference:
                addConverterReferenceField(field);
                break;
            case date:
                fieldValueConverterService.addConverterForField(field.getName(),
                        valueConverterFactory.createDateValueConverter());
                break;
            case datetime:
                fieldValueConverterService.addConverterForField(field.getName(),
                        valueConverterFactory.createDateTimeValueConverter());
                break;
            case _boolean:
                fieldValueConverterService.addConverterForField(field.getName(),
                        valueConverterFactory.createBooleanValueConverter());
                break;
            case base64:
                addConverterBase64Field(field);
                break;
            default:
                fieldValueConverterService.addConverterForField(field.getName(),
                        valueConverterFactory.createUnknownValueConverter());
        }
    }

    private void addConverterAddressField(Field field) throws SalesforceException {
        // createForAddress runs first, so the nested build finishes before the address field's own
        // converter is stored.
        fieldValueConverterService.addConverterForField(field.getName(),
                valueConverterFactory.createComplexTypeValueConverter(createForAddress()));
    }

    private void addConverterBase64Field(Field field) throws SalesforceException {
        // Base64 values get the base64 converter only when the type is Attachment; for any other
        // type, including a null type, they are handled as strings.
        if (sObjectType != null && sObjectType.equals("Attachment")) {
            fieldValueConverterService.addConverterForField(field.getName(), valueConverterFactory.createBase64ValueConverter());
        } else {
            fieldValueConverterService.addConverterForField(field.getName(),
                    valueConverterFactory.createStringValueConverter());
        }
    }

    /**
     * Swaps in the nine address sub-fields and reruns the whole build, including the
     * child-relationship step. The cache lookup uses the unchanged sObjectType, so the sub-field
     * converters go into the same service, which is then returned and wrapped. The outer field
     * loop carries on over the original array, because an enhanced for evaluates this.fields only
     * once.
     */
    private FieldValueConverterService createForAddress() throws SalesforceException {
        this.fields = getFieldsForAddress();

        createFromFieldsAndChildRelationshipArrays();

        return fieldValueConverterService;
    }

    private Field[] getFieldsForAddress() {
        // Nine fixed sub-fields: latitude and longitude as doubles, and the rest as strings.
        Field[] fieldsForAddress = new Field[9];

        fieldsForAddress[0] = createFieldManually("city", FieldType.string);
        fieldsForAddress[1] = createFieldManually("country", FieldType.string);
        fieldsForAddress[2] = createFieldManually("countryCode", FieldType.string);
        fieldsForAddress[3] = createFieldManually("latitude", FieldType._double);
        fieldsForAddress[4] = createFieldManually("longitude", FieldType._double);
        fieldsForAddress[5] = createFieldManually("postalCode", FieldType.string);
        fieldsForAddress[6] = createFieldManually("state", FieldType.string);
        fieldsForAddress[7] = createFieldManually("stateCode", FieldType.string);
        fieldsForAddress[8] = createFieldManually("street", FieldType.string);

        return fieldsForAddress;
    }

    private Field createFieldManually(String name, FieldType fieldType) {
        Field field = new Field();
        field.setName(name);
        field.setType(fieldType);

        return field;
    }

    private void addConverterLocationField(Field field) throws SalesforceException {
        fieldValueConverterService.addConverterForField(field.getName(),
                valueConverterFactory.createComplexTypeValueConverter(createForLocation()));

    }

    /**
     * Works like createForAddress: it replaces the field list, reruns the build on the same cached
     * service and returns that service.
     */
    private FieldValueConverterService createForLocation() throws SalesforceException {
        this.fields = getFieldsForLocation();

        createFromFieldsAndChildRelationshipArrays();

        return fieldValueConverterService;
    }

    private Field[] getFieldsForLocation() {
        // Only two of the three slots are set; slot 2 stays null and the fields loop skips it.
        Field[] fieldsForLocation = new Field[3];

        fieldsForLocation[0] = createFieldManually("latitude", FieldType._double);
        fieldsForLocation[1] = createFieldManually("longitude", FieldType._double);

        return fieldsForLocation;
    }

    /**
     * The field itself keeps a string converter under its own name. For each referenced type, a
     * complex converter is also stored under the relationship name, or under the type's name when
     * the field has none. With one relationship name and several referenced types, put keeps only
     * the last type's converter.
     */
    private void addConverterReferenceField(Field field) throws SalesforceException {
        fieldValueConverterService.addConverterForField(field.getName(),
                valueConverterFactory.createStringValueConverter());
        for (String referencedType : field.getReferenceTo()) {
            // Check whether converter for referenced type has been already created
            FieldValueConverterService fieldValueConverterServiceFromCache = fieldValueConverterServiceCache.get(referencedType);
            // Falls back to the referenced type's name when the field has no relationship name.
            String relationshipName = field.getRelationshipName() != null ? field.getRelationshipName() : referencedType;

            if (fieldValueConverterServiceFromCache == null) {
                // The nested factory keeps the same depth, so following references never uses it
                // up; the recursion still ends because each type is cached before it is filled.
                final FieldValueConverterServiceFactory fieldValueConverterServiceFactory = new FieldValueConverterServiceFactory(
                        new ValueConverterFactory(), salesforceConnector, fieldValueConverterServiceCache,
                        depthForFindingConverters);
                final FieldValueConverterService referenceFieldValueConverterService = fieldValueConverterServiceFactory
                        .create(referencedType);

                if (referenceFieldValueConverterService != null) {
                    ValueConverter referencedTypeValueConverter = valueConverterFactory
                            .createComplexTypeValueConverter(referenceFieldValueConverterService);
                    fieldValueConverterService.addConverterForField(relationshipName, referencedTypeValueConverter);
                }
            } else {
                fieldValueConverterService.addConverterForField(relationshipName,
                        valueConverterFactory.createComplexTypeValueConverter(fieldValueConverterServiceFromCache));
            }
        }
    }
}
