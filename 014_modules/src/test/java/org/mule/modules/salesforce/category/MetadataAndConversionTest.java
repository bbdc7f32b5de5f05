/*
 * Tests metadata from PlatformEventMetadataCategory and MetadataCategory, and value conversion
 * through FieldValueConverterService, against a CrmStandInServer whose Account description is set
 * up before start. The server, config, connector and category are static and built once, in that
 * order, and the category reads descriptions through the connector it is given. Metadata is
 * checked through toString forms such as "Name[field: TYPE, ...]". Conversion is checked by
 * feeding raw text values and comparing the typed results.
 */
package org.mule.modules.salesforce.category;

import static org.junit.jupiter.api.Assertions.assertArrayEquals;
import static org.junit.jupiter.api.Assertions.assertEquals;
import static org.junit.jupiter.api.Assertions.assertFalse;
import static org.junit.jupiter.api.Assertions.assertSame;
import static org.junit.jupiter.api.Assertions.assertTrue;

import java.nio.charset.StandardCharsets;
import java.time.Instant;
import java.util.Arrays;
import java.util.Calendar;
import java.util.Date;
import java.util.HashMap;
import java.util.List;
import java.util.Map;
import java.util.stream.Collectors;

import org.example.connectors.stubs.CrmStandInServer;
import org.junit.jupiter.api.AfterAll;
import org.junit.jupiter.api.BeforeAll;
import org.junit.jupiter.api.Test;
import org.mule.common.metadata.DefaultDynamicObjectModel;
import org.mule.common.metadata.DefaultListMetaDataModel;
import org.mule.common.metadata.DefaultMetaDataKey;
import org.mule.common.metadata.MetaData;
import org.mule.common.metadata.MetaDataField;
import org.mule.common.metadata.MetaDataKey;
import org.mule.common.metadata.MetaDataModel;
import org.mule.common.metadata.StructuredMetaDataModel;
import org.mule.modules.salesforce.SalesforceConnector;
import org.mule.modules.salesforce.generated.connectivity.CachedSalesforceBasicAuthConfigSalesforceConnectorAdapter;
import org.mule.modules.salesforce.generated.connectivity.ConnectionManagementCachedBasicConfigSalesforceConnectorConnectionKey;
import org.mule.modules.salesforce.metadata.FieldValueConverterService;
import org.mule.modules.salesforce.metadata.FieldValueConverterServiceFactory;
import org.mule.modules.salesforce.metadata.converter.ValueConverterFactory;

class MetadataAndConversionTest {

    static CrmStandInServer crm;
    static CachedSalesforceBasicAuthConfigSalesforceConnectorAdapter config;
    static SalesforceConnector connector;
    /**
     * Reads keys and metadata through the connector set on it in start.
     */
    static PlatformEventMetadataCategory category;

    @BeforeAll
    static void start() throws Exception {
        crm = new CrmStandInServer(0);
        crm.addUser("meta@example.com", "pw", "TOK");
        // Account gets three fields and a child entry for Opportunity through AccountId named
        // Opportunities. The nested Account model asserted in the output test holds exactly those
        // three fields.
        crm.describe("Account", "Account").field("Id", "id").field("Name", "string").field("NumberOfEmployees", "int")
                .child("Opportunity", "AccountId", "Opportunities");
        crm.describeSalesObjects();
        crm.start();
        config = new CachedSalesforceBasicAuthConfigSalesforceConnectorAdapter();
        config.connect(new ConnectionManagementCachedBasicConfigSalesforceConnectorConnectionKey("meta@example.com", "pw", "TOK",
                crm.getSoapUrl("47.0"), null, null));
        connector = new SalesforceConnector();
        connector.setConfig(config);
        category = new PlatformEventMetadataCategory();
        category.setConnector(connector);
    }

    @AfterAll
    static void stop() throws Exception {
        config.disconnect();
        crm.stop();
    }

    /**
     * Indexes a structured model's fields by name. Collectors.toMap throws IllegalStateException
     * on a repeated name, and the cast fails for a model that is not structured, so either case
     * fails the test here.
     */
    private static Map<String, MetaDataModel> fields(MetaDataModel model) {
        return ((StructuredMetaDataModel) model).getFields().stream()
                .collect(Collectors.toMap(MetaDataField::getName, MetaDataField::getMetaDataModel));
    }

    /**
     * Each call builds a new factory with an empty service map, so services created in one test
     * are not reused by another. The trailing 1 is passed to the factory unchanged.
     */
    private static FieldValueConverterService converterFor(String type) throws Exception {
        return new FieldValueConverterServiceFactory(new ValueConverterFactory(), connector,
                new HashMap<String, FieldValueConverterService>(), 1).create(type);
    }

    @Test
    void platformEventKeysAndTheirMetadata() throws Exception {
        List<MetaDataKey> keys = category.getMetaDataKeys();
        // Only the event Order_Event__e is listed, with a display name made of the label followed
        // by the API name in parentheses.
        assertEquals(List.of("Order_Event__e"), keys.stream().map(MetaDataKey::getId).collect(Collectors.toList()));
        assertEquals("Order Event (Order_Event__e)", keys.get(0).getDisplayName());

        String expected = "Order_Event__e[ReplayId: STRING, CreatedDate: DATE_TIME, Order_Number__c: STRING, Amount__c: DOUBLE, "
                + "Quantity__c: INTEGER, Shipped__c: BOOLEAN, Status__c: ENUM[New, Shipped, Cancelled]]";
        // Input and output metadata are identical for this event, and the ENUM field lists its
        // allowed values in order.
        assertEquals(expected, category.getMetaData(keys.get(0)).toString());
        assertEquals(expected, category.getOutputMetadata(keys.get(0)).toString());
    }

    /** Output: the related account one level deep (without its own children), child lists at the top only. */
    @Test
    void outputMetadataNestsRelatedRecordsUpToTheReferenceLevel() throws Exception {
        Map<String, MetaDataModel> opportunity = fields(category.getOutputMetadata(new DefaultMetaDataKey("Opportunity", null)).getPayload());
        // AccountId stays a plain STRING, while the Account relationship becomes a nested model
        // with the three described fields and none of Account's own children.
        assertEquals("STRING", opportunity.get("AccountId").toString());
        assertEquals("Account[Id: STRING, Name: STRING, NumberOfEmployees: INTEGER]", opportunity.get("Account").toString());
        // In output, child relationships become list models. Here the element model is the line
        // item with its four fields.
        MetaDataModel lineItem = ((DefaultListMetaDataModel) opportunity.get("OpportunityLineItems")).getElementModel();
        assertEquals("OpportunityLineItem[Id: STRING, Quantity: DOUBLE, ServiceDate: DATE, OpportunityId: STRING]", lineItem.toString());

        // Input metadata keeps the Account reference but leaves out the child list.
        Map<String, MetaDataModel> input = fields(category.getMetaData(new DefaultMetaDataKey("Opportunity", null)).getPayload());
        assertTrue(input.containsKey("Account"));
        assertFalse(input.containsKey("OpportunityLineItems"));
    }

    @Test
    void nativeQueryMetadataHoldsTheSelectedFields() throws Exception {
        // Field names match in any case (name becomes Name), and dotted paths group under a nested
        // Account model. The unknown field Nope is dropped, and the where clause adds no fields.
        MetaData metaData = category.getMetadataNativeQuery(new DefaultMetaDataKey(
                "select name, Amount, Account.Name, Account.NumberOfEmployees, Nope from Opportunity where IsWon = true", null));
        assertEquals("Opportunity[Name: STRING, Amount: DOUBLE, Account: Account[Name: STRING, NumberOfEmployees: INTEGER]]",
                metaData.toString());
    }

    @Test
    void metadataApiTypesAreKeysWithTheirBeanFields() {
        MetadataCategory metadataTypes = new MetadataCategory();
        // Display names follow "Label (TypeName)". Output metadata for RemoteSiteSetting is a MAP
        // whose fields come from that type's bean properties.
        assertTrue(metadataTypes.getMetadataKeys().stream().anyMatch(key -> key.getDisplayName().equals("Custom Object (CustomObject)")));
        MetaData metaData = metadataTypes.getOutputMetaData(new DefaultMetaDataKey("RemoteSiteSetting", null));
        assertEquals("MAP[description: STRING, disableProtocolSecurity: BOOLEAN, fullName: STRING, isActive: BOOLEAN, url: STRING]",
                metaData.toString());
    }

    @Test
    void convertsRawValuesFollowingReferencesAndChildRelationships() throws Exception {
        FieldValueConverterService converter = converterFor("Opportunity");
        // Each raw text follows its field's type. Amount "12.5" becomes 12.5, CloseDate becomes
        // midnight UTC of that day, and IsWon becomes TRUE.
        assertEquals(12.5, converter.convertValueForField("Opportunity", "Amount", "12.5"));
        assertEquals(Date.from(Instant.parse("2026-01-31T00:00:00Z")), converter.convertValueForField("Opportunity", "CloseDate", "2026-01-31"));
        assertEquals(Boolean.TRUE, converter.convertValueForField("Opportunity", "IsWon", "true"));
        // The nested Account map goes through the Account service, so "40" becomes the Integer 40
        // while Name stays text.
        assertEquals(Map.of("Name", "Acme", "NumberOfEmployees", 40),
                converter.convertValueForField("Opportunity", "Account", Map.of("Name", "Acme", "NumberOfEmployees", "40")));
        // A child list is converted element by element, with each map going through the line item
        // service; "2" becomes 2.0 because Quantity is a double.
        assertEquals(List.of(Map.of("Quantity", 2.0), Map.of("Quantity", 3.5)), converter.convertValueForField("Opportunity",
                "OpportunityLineItems", List.of(Map.of("Quantity", "2"), Map.of("Quantity", "3.5"))));
    }

    /** Attachment.Body is base64 content: bytes when converted, a pojo in input metadata. */
    @Test
    void attachmentBodyIsBase64() throws Exception {
        // Base64 text is decoded with the MIME decoder and compared byte for byte with the
        // expected array.
        Object body = converterFor("Attachment").convertValueForField("Attachment", "Body", "aGVsbG8=");
        assertArrayEquals("hello".getBytes(StandardCharsets.UTF_8), (byte[]) body);
        MetaData input = category.getMetaData(new DefaultMetaDataKey("Attachment", null));
        assertEquals("byte[]", fields(input.getPayload()).get("Body").toString());
    }

    @Test
    void valuesOfUnknownOrUntypedFieldsAreKeptAsTheyAre() throws Exception {
        FieldValueConverterService converter = converterFor("Opportunity");
        Object raw = Arrays.asList("a", "b");
        // assertSame shows that a value for an unknown field comes back as the very same object,
        // not a copy.
        assertSame(raw, converter.convertValueForField("Opportunity", "NoSuchField", raw));
        // The check holds whether StageName's converter keeps the String or turns it into its
        // text.
        assertEquals("Closed Won", converter.convertValueForField("Opportunity", "StageName", "Closed Won"));
    }

    @Test
    void dateTimesKeepTheirOffset() throws Exception {
        // "+0100" has no colon, so the second optional offset pattern reads it. 10:15 at +01:00 is
        // 09:15 UTC, which the instant check confirms.
        Calendar created = (Calendar) converterFor("Order_Event__e").convertValueForField("Order_Event__e", "CreatedDate",
                "2026-01-31T10:15:00.000+0100");
        assertEquals(Instant.parse("2026-01-31T09:15:00Z"), created.toInstant());
    }
}
