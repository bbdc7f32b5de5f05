/*
 * Tests the connector end to end against an ERP server object started once for the class.
 * @BeforeAll connects two connectors, one through the NTLM strategy and one through the
 * access-token strategy, and @AfterAll closes them. The tests share these connectors and the
 * server's data, while the connectivity test builds its own strategy adapters. Paged queries are
 * read through the names helper, which also checks page sizes and the reported total.
 */
package org.mule.modules.dynamicsnav;

import static org.junit.jupiter.api.Assertions.assertEquals;
import static org.junit.jupiter.api.Assertions.assertThrows;
import static org.junit.jupiter.api.Assertions.assertTrue;

import java.math.BigDecimal;
import java.util.ArrayList;
import java.util.List;
import java.util.Map;
import org.example.connectors.stubs.ErpStandInServer;
import org.junit.jupiter.api.AfterAll;
import org.junit.jupiter.api.BeforeAll;
import org.junit.jupiter.api.Test;
import org.mule.api.ConnectionException;
import org.mule.api.ConnectionExceptionCode;
import org.mule.common.metadata.DefaultDynamicObjectModel;
import org.mule.common.metadata.MetaDataField;
import org.mule.common.metadata.MetaDataKey;
import org.mule.common.metadata.MetaDataModel;
import org.mule.common.metadata.datatype.DataType;
import org.mule.common.query.dsql.parser.MuleDsqlParser;
import org.mule.devkit._3._8._1.api.metadata.ComposedMetaDataKey;
import org.mule.devkit._3._8._1.internal.metadata.InternalComposedMetaDataKeyBuilder;
import org.mule.modules.dynamicsnav.datasense.CodeunitServicesDataSenseResolver;
import org.mule.modules.dynamicsnav.datasense.ODataServicesDataSenseResolver;
import org.mule.modules.dynamicsnav.datasense.PageServicesDataSenseResolver;
import org.mule.modules.dynamicsnav.exception.DynamicsNavException;
import org.mule.modules.dynamicsnav.generated.connectivity.AccessTokenConnectionStrategyDynamicsNavConnectorAdapter;
import org.mule.modules.dynamicsnav.generated.connectivity.ConnectionManagementAccess_tokenDynamicsNavConnectorConnectionKey;
import org.mule.modules.dynamicsnav.generated.connectivity.ConnectionManagementNtlmDynamicsNavConnectorConnectionKey;
import org.mule.modules.dynamicsnav.generated.connectivity.NtlmConnectionStrategyDynamicsNavConnectorAdapter;
import org.mule.streaming.PagingConfiguration;
import org.mule.streaming.ProviderAwarePagingDelegate;

/**
 * The connector's operations, strategies and resolvers, called directly (the host's path stops at
 * the licence check) against the ERP stand-in server.
 */
class ConnectorOperationsTest {

    private static ErpStandInServer erp;
    private static DynamicsNavConnector byNtlm;
    private static DynamicsNavConnector byToken;

    @BeforeAll
    static void connect() throws Exception {
        // The server is started before any connection key is built, because ntlmKey and tokenKey
        // read its SOAP and OData URLs.
        erp = new ErpStandInServer(0);
        erp.start();
        NtlmConnectionStrategyDynamicsNavConnectorAdapter ntlm = new NtlmConnectionStrategyDynamicsNavConnectorAdapter();
        // The NTLM connection has no company (null), while the token connection names CRONUS, so
        // both forms of the key are used.
        ntlm.connect(ntlmKey("navuser", null));
        byNtlm = new DynamicsNavConnector();
        byNtlm.setConfig(ntlm);
        AccessTokenConnectionStrategyDynamicsNavConnectorAdapter token = new AccessTokenConnectionStrategyDynamicsNavConnectorAdapter();
        token.connect(tokenKey("navkey", "CRONUS"));
        byToken = new DynamicsNavConnector();
        byToken.setConfig(token);
    }

    @AfterAll
    static void stop() {
        byNtlm.getConfig().disconnect();
        byToken.getConfig().disconnect();
        erp.stop();
    }

    private static ConnectionManagementNtlmDynamicsNavConnectorConnectionKey ntlmKey(String user, String company) {
        // Only the user and the company vary; the password, URLs and remaining settings are fixed.
        return new ConnectionManagementNtlmDynamicsNavConnectorConnectionKey("NAVDOMAIN", user, "navpassword", erp.getSoapUrl(), erp.getODataUrl(), company, null);
    }

    private static ConnectionManagementAccess_tokenDynamicsNavConnectorConnectionKey tokenKey(String accessKey, String company) {
        // Only the access key and the company vary; the user, URLs and the final true are fixed.
        return new ConnectionManagementAccess_tokenDynamicsNavConnectorConnectionKey("navuser", accessKey, erp.getSoapUrl(), erp.getODataUrl(), company, true);
    }

    /**
     * Reads every page of the query through the NTLM connector until a page comes back empty,
     * collecting each row's Name; for three matching rows and fetchSize 2 the pages hold 2 rows,
     * then 1, then 0.
     */
    private static List<Object> names(String query, int fetchSize) throws Exception {
        ProviderAwarePagingDelegate<Map<String, Object>, DynamicsNavConnector> pages = byNtlm.odataQuery(query, new PagingConfiguration(fetchSize));
        List<Object> names = new ArrayList<Object>();
        for (List<Map<String, Object>> page = pages.getPage(byNtlm); !page.isEmpty(); page = pages.getPage(byNtlm)) {
            assertTrue(page.size() <= fetchSize);
            page.forEach(row -> names.add(row.get("Name")));
        }
        // The total the delegate reports must equal the number of rows actually read across all
        // pages.
        assertEquals(names.size(), pages.getTotalResults(byNtlm));
        return names;
    }

    @Test
    void codeunitOperationReturnsWhatTheServiceComputes() throws Exception {
        // Add with a 2 and b 3 answers 5; Subtract is not among the service's operations, so the
        // client's lookup refuses it by name.
        assertEquals(5, byNtlm.codeunitOperation("Calculator||Add", Map.of("a", 2, "b", 3)));
        DynamicsNavException e = assertThrows(DynamicsNavException.class, () -> byNtlm.codeunitOperation("Calculator||Subtract", Map.of()));
        assertTrue(e.getMessage().contains("no operation Subtract"), e.getMessage());
    }

    @Test
    void pageCreateThenReadReturnsTheRecord() throws Exception {
        // Balance is sent as the text 12.5 and expected back as BigDecimal 12.5, so the value is
        // turned into a number on the way rather than echoed.
        Map<String, Object> record = Map.of("No", "T0001", "Name", "Test Traders", "City", "Trondheim", "Balance", "12.5");
        Object created = byToken.pageOperation("Customer||Create", record);
        assertEquals(Map.of("No", "T0001", "Name", "Test Traders", "City", "Trondheim", "Balance", new BigDecimal("12.5")), created);
        assertEquals(created, byToken.pageOperation("Customer||Read", Map.of("No", "T0001")));
        // Creating the same No again makes the service answer with a SOAP fault, whose faultstring
        // follows the operation name and "failed:".
        DynamicsNavException e = assertThrows(DynamicsNavException.class, () -> byToken.pageOperation("Customer||Create", record));
        assertTrue(e.getMessage().startsWith("Create failed: Customer T0001 cannot be created"), e.getMessage());
    }

    @Test
    void nativeAndDsqlQueriesPageThroughAllRows() throws Exception {
        // The native query is passed as it stands, ordered by No, and read two rows per page.
        assertEquals(List.of("Nordic Bikes", "Fjord Foods", "Aker Tools"), names("Customer?$filter=City eq 'Oslo'&$orderby=No", 2));
        String dsql = "SELECT No,Name FROM Customer WHERE City = 'Oslo' ORDER BY Name LIMIT 2";
        // ORDER BY Name with LIMIT 2 keeps the first two Oslo names in alphabetical order, read
        // one row per page.
        assertEquals(List.of("Aker Tools", "Fjord Foods"), names(byNtlm.translateQueryDsqlToNative(new MuleDsqlParser().parse(dsql)).toString(), 1));
    }

    @Test
    void dsqlTranslatesWhereOrderLimitAndOffsetToODataOptions() throws Exception {
        String dsql = "SELECT * FROM Customer WHERE (City = 'Oslo' OR City = 'O''Lyon') AND Balance >= 100 ORDER BY Name DESC LIMIT 5 OFFSET 1";
        String query = byNtlm.translateQueryDsqlToNative(new MuleDsqlParser().parse(dsql)).toString();
        // The expected string shows the mapping: = becomes eq and >= becomes ge; OR and AND become
        // lower case with the parentheses kept; DESC becomes desc; LIMIT becomes $top and OFFSET
        // becomes $skip. The doubled quote in O''Lyon is kept as it is.
        assertEquals("Customer?$filter=(City eq 'Oslo' or City eq 'O''Lyon') and Balance ge 100&$orderby=Name desc&$top=5&$skip=1", query);
        // On the server's data, only Fjord Foods remains after skipping one row.
        assertEquals(List.of("Fjord Foods"), names(query, 10));
    }

    @Test
    void testConnectivityOfEachStrategyPassesWithGoodAndFailsWithBadCredentials() throws Exception {
        NtlmConnectionStrategyDynamicsNavConnectorAdapter ntlm = new NtlmConnectionStrategyDynamicsNavConnectorAdapter();
        // A passing test leaves the adapter connected, so it is disconnected before the failing
        // cases.
        ntlm.test(ntlmKey("navuser", "CRONUS"));
        assertTrue(ntlm.isConnected());
        ntlm.disconnect();
        // An unknown user is reported with the INCORRECT_CREDENTIALS code, and so is the wrong
        // access key below.
        ConnectionException badUser = assertThrows(ConnectionException.class, () -> ntlm.test(ntlmKey("intruder", null)));
        assertEquals(ConnectionExceptionCode.INCORRECT_CREDENTIALS, badUser.getCode());

        AccessTokenConnectionStrategyDynamicsNavConnectorAdapter token = new AccessTokenConnectionStrategyDynamicsNavConnectorAdapter();
        ConnectionException badKey = assertThrows(ConnectionException.class, () -> token.test(tokenKey("wrong", null)));
        assertEquals(ConnectionExceptionCode.INCORRECT_CREDENTIALS, badKey.getCode());
        // A valid key with an unknown company also fails, with a message that names the company.
        ConnectionException badCompany = assertThrows(ConnectionException.class, () -> token.test(tokenKey("navkey", "Nowhere Inc")));
        assertTrue(badCompany.getMessage().endsWith("Company 'Nowhere Inc' does not exist"), badCompany.getMessage());
        // None of the failed tests leaves the token adapter connected.
        assertTrue(!token.isConnected());
    }

    @Test
    void dataSenseGivesKeysAndMetadataOfODataPagesAndCodeunits() throws Exception {
        ODataServicesDataSenseResolver odata = new ODataServicesDataSenseResolver();
        odata.setConnector(byToken);
        List<MetaDataKey> odataKeys = odata.getMetaDataKeys();
        assertEquals(List.of("Customer"), odataKeys.stream().map(MetaDataKey::getId).toList());
        assertEquals("[No: STRING, Name: STRING, City: STRING, Balance: DECIMAL]", fields(odata.getMetaData(odataKeys.get(0)).getPayload()));

        PageServicesDataSenseResolver pages = new PageServicesDataSenseResolver();
        pages.setConnector(byToken);
        // Page keys join service and operation with ||, one key per operation of the Customer
        // page, in alphabetical order.
        assertEquals(List.of("Customer||Create", "Customer||Read", "Customer||ReadMultiple", "Customer||Update"),
            pages.getMetaDataKeys().stream().map(ComposedMetaDataKey::getId).toList());
        ComposedMetaDataKey create = pages.getMetaDataKeys().get(0);
        assertEquals("Customer[No: STRING, Name: STRING, City: STRING, Balance: DECIMAL]", pages.getMetaData(create).getPayload().toString());
        // The key is rebuilt from its simple form with || as the separator before output metadata
        // is requested; for ReadMultiple that output is a list.
        ComposedMetaDataKey readMultiple = InternalComposedMetaDataKeyBuilder.fromSimpleKey(pages.getMetaDataKeys().get(2), "||");
        assertEquals(DataType.LIST, pages.getOutputMetaData(readMultiple).getPayload().getDataType());

        CodeunitServicesDataSenseResolver codeunits = new CodeunitServicesDataSenseResolver();
        codeunits.setConnector(byNtlm);
        ComposedMetaDataKey add = codeunits.getMetaDataKeys().get(0);
        assertEquals("Calculator||Add", add.getId());
        // Add takes two integers and its output is an integer, matching the 5 returned in the
        // codeunit operation test.
        assertEquals("[a: INTEGER, b: INTEGER]", fields(codeunits.getMetaData(add).getPayload()));
        assertEquals(DataType.INTEGER, codeunits.getOutputMetaData(add).getPayload().getDataType());
    }

    private static String fields(MetaDataModel model) {
        // Casts the model to DefaultDynamicObjectModel; each field prints as name: TYPE, giving
        // for example [a: INTEGER, b: INTEGER].
        return ((DefaultDynamicObjectModel) model).getFields().stream().map(MetaDataField::toString).toList().toString();
    }

    @Test
    void serviceOperationWithoutTheSeparatorIsRefused() {
        // The key split in DynamicsNavUtils throws exactly this message when the separator is
        // missing.
        IllegalArgumentException e = assertThrows(IllegalArgumentException.class, () -> byNtlm.codeunitOperation("CalculatorAdd", Map.of()));
        assertEquals("Expected Service||Operation but found: CalculatorAdd", e.getMessage());
    }
}
