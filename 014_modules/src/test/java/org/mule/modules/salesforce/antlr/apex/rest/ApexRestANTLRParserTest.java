/*
 * Tests ApexRestANTLRParser, ApexClassInnerType, the Apex class lookup in SalesforceUtils and
 * ApexWSDLDownloaderService against a CrmStandInServer holding one user and its demo Apex classes.
 * The server, the connected config and the connector are static and built once before all tests.
 * Tests that fetch class bodies or download WSDL use them, while tests that parse inline source
 * pass a fresh SalesforceConnector with no config. Parsed classes are checked through their string
 * forms: each member or parameter as name=type, and each method as annotation, name, inputs and
 * output type.
 */
package org.mule.modules.salesforce.antlr.apex.rest;

import static org.junit.jupiter.api.Assertions.assertEquals;
import static org.junit.jupiter.api.Assertions.assertFalse;
import static org.junit.jupiter.api.Assertions.assertThrows;
import static org.junit.jupiter.api.Assertions.assertTrue;

import java.net.URI;
import java.nio.file.Files;
import java.nio.file.Path;
import java.nio.file.Paths;
import java.util.ArrayList;
import java.util.Arrays;
import java.util.Collections;
import java.util.Date;
import java.util.HashMap;
import java.util.List;
import java.util.Map;
import java.util.TreeSet;

import com.google.gson.reflect.TypeToken;
import org.example.connectors.stubs.CrmStandInServer;
import org.junit.jupiter.api.AfterAll;
import org.junit.jupiter.api.BeforeAll;
import org.junit.jupiter.api.Test;
import org.junit.jupiter.api.io.TempDir;
import org.mule.modules.salesforce.SalesforceConnector;
import org.mule.modules.salesforce.SalesforceUtils;
import org.mule.modules.salesforce.apex.rest.ApexClassInnerType;
import org.mule.modules.salesforce.apex.rest.representation.ApexClass;
import org.mule.modules.salesforce.apex.rest.representation.ApexMethod;
import org.mule.modules.salesforce.apex.rest.representation.Parameter;
import org.mule.modules.salesforce.apex.util.ApexWSDLDownloaderService;
import org.mule.modules.salesforce.exception.SalesforceException;
import org.mule.modules.salesforce.generated.connectivity.CachedSalesforceBasicAuthConfigSalesforceConnectorAdapter;
import org.mule.modules.salesforce.generated.connectivity.ConnectionManagementCachedBasicConfigSalesforceConnectorConnectionKey;

class ApexRestANTLRParserTest {

    /**
     * Maps the SObject name Account to itself and is handed to every parser built here.
     */
    private static final Map<String, String> SOBJECTS = Map.of("Account", "Account");

    /**
     * JUnit injects a new temporary directory for each test, so WSDL files written by one test are
     * not seen by another.
     */
    @TempDir
    Path dir;
    /**
     * Shared by all tests: start creates and starts it, and stop shuts it down after the last
     * test.
     */
    static CrmStandInServer crm;
    static CachedSalesforceBasicAuthConfigSalesforceConnectorAdapter config;
    static SalesforceConnector connector;

    @BeforeAll
    static void start() throws Exception {
        crm = new CrmStandInServer(0);
        crm.addUser("ann@example.com", "pw", "TOK");
        crm.addDemoApexClasses();
        crm.start();
        config = new CachedSalesforceBasicAuthConfigSalesforceConnectorAdapter();
        // The connection key repeats the three credentials registered above and adds the server's
        // SOAP URL for "47.0". Connecting here gives the config the session that the WSDL download
        // test reads through getSessionId.
        config.connect(new ConnectionManagementCachedBasicConfigSalesforceConnectorConnectionKey(
                "ann@example.com", "pw", "TOK", crm.getSoapUrl("47.0"), null, null));
        // The connector reaches the server only through this config.
        connector = new SalesforceConnector();
        connector.setConfig(config);
    }

    @AfterAll
    static void stop() throws Exception {
        // Undoes start in reverse order, closing the config before the server it connected to is
        // stopped.
        config.disconnect();
        crm.stop();
    }

    /**
     * Fetches one class through the shared connector and returns the Body value of the first
     * record. As the missing-class test shows, an unknown name makes this throw
     * SalesforceException instead of returning.
     */
    private static String body(String className) throws SalesforceException {
        return (String) SalesforceUtils.getApexClassesData(connector, Arrays.asList(className), true).get(0).get("Body");
    }

    /**
     * Renders each member as getParameterAsString gives it, e.g. "name=String", in the order
     * getMembers returns them.
     */
    private static List<String> members(ApexClass apexClass) throws SalesforceException {
        List<String> result = new ArrayList<>();
        for (Parameter member : apexClass.getMembers()) {
            result.add(member.getParameterAsString());
        }
        return result;
    }

    /**
     * Builds, for example, "HttpGet doGet[name=String] List<AcctInfo>": the HTTP annotation's
     * qualified name, the method name, the inputs as List.toString prints them, then the output
     * type.
     */
    private static String signature(ApexMethod method) throws SalesforceException {
        List<String> inputs = new ArrayList<>();
        for (Parameter input : method.getInputParameters()) {
            inputs.add(input.getParameterAsString());
        }
        return method.getHttpMethodAnnotation().getQualifiedName() + " " + method.getName() + inputs + " "
                + method.getOutput().getType().getTypeAsString();
    }

    @Test
    void parsesRestClassAndFetchesTheClassItUses() throws Exception {
        // Uses the connected connector because parsing AcctRest makes the parser fetch AcctInfo,
        // the type its methods take and return.
        ApexRestANTLRParser parser = new ApexRestANTLRParser(SOBJECTS, connector);
        ApexClass rest = parser.parse(body("AcctRest"));

        assertEquals("AcctRest", rest.getName());
        assertEquals("urlMapping", rest.getClassAnnotation().getAttributeKey());
        assertEquals("/Acct/*", rest.getClassAnnotation().getAttributeValue());
        assertEquals(Arrays.asList("HttpGet doGet[name=String] List<AcctInfo>", "HttpPost doPost[info=AcctInfo] AcctInfo"),
                Arrays.asList(signature(rest.getMethods().get(0)), signature(rest.getMethods().get(1))));
        // The TreeSet sorts the keys, so the check holds whatever order the map keeps. Person is
        // not a key, because it is found among AcctInfo's inner classes rather than fetched on its
        // own.
        assertEquals(Arrays.asList("AcctInfo", "AcctRest"), new ArrayList<>(new TreeSet<>(parser.getApexClassesMapNeeded().keySet())));
        ApexClass info = parser.getApexClassesMapNeeded().get("AcctInfo");
        assertEquals(Arrays.asList("name=String", "contacts=List<Person>"), members(info));
        assertEquals("Person", info.getInnerClasses().get(0).getName());
        assertEquals(Arrays.asList("lastName=String", "email=String"), members(info.getInnerClasses().get(0)));
    }

    @Test
    void readsListSetMapAndArrayTypesIgnoringCase() throws Exception {
        // A connector without config is enough here, because nothing in this source has to be
        // fetched.
        ApexRestANTLRParser parser = new ApexRestANTLRParser(SOBJECTS, new SalesforceConnector());
        ApexClass parsed = parser.parse("PUBLIC Class Types {\n"
                + "  public Map<String, List<Account>> byName { get; private set; }\n"
                + "  public string[] tags;\n"
                + "  set<id> ids = new Set<Id>{'001'};\n"
                + "  static Integer counter = 0;\n"
                + "  @httpDelete global static void remove(map<string, Decimal> amounts, List<List<Long>> grid) {\n"
                + "    if (amounts.size() > 0) { delete [SELECT Id FROM Account WHERE Name = 'it\\'s']; }\n"
                + "  }\n"
                + "  private static Integer helper(Blob data) { return 1; }\n"
                + "}\n");

        // Shows the normalisation. Keywords match in any case, Map<String, List<Account>> keeps
        // only the innermost element type, and string[] and set<id> become List. ids is kept
        // despite its initialiser, while the static counter is not a member.
        assertEquals(Arrays.asList("byName=Map<String,Account>", "tags=List<string>", "ids=List<id>"), members(parsed));
        // helper, which is private and has no HTTP annotation, is not counted.
        assertEquals(1, parsed.getMethods().size());
        // grid's List<List<Long>> flattens to List<Long> in the same way byName's map value did.
        assertEquals("HttpDelete remove[amounts=Map<String,Decimal>, grid=List<Long>] void", signature(parsed.getMethods().get(0)));

        // ApexClassInnerType.parse strips exactly one level. A map's generic type is its value
        // type as written, keeping List<Account> and String[], and a nested list yields its inner
        // list.
        ApexClassInnerType nested = ApexClassInnerType.parse("Map<String, List<Account>>");
        assertTrue(nested.isMap() && !nested.isList());
        assertEquals("List<Account>", nested.getGenericType());
        assertEquals("String[]", ApexClassInnerType.parse("Map<String, String[]>").getGenericType());
        assertEquals("List<String>", ApexClassInnerType.parse("List<List<String>>").getGenericType());
    }

    @Test
    void typeTokensFollowTheElementAndValueTypes() throws Exception {
        // Tokens are compared as Gson Type objects, so a map must yield the concrete
        // HashMap<String, Date>, not just a Map type.
        assertEquals(new TypeToken<List<Integer>>(){}.getType(), ApexClassInnerType.parse("List<Integer>").getListTypeToken());
        assertEquals(new TypeToken<HashMap<String, Date>>(){}.getType(), ApexClassInnerType.parse("Map<String, Date>").getMapTypeToken());
    }

    @Test
    void namesOneParameterPerUrlWildcard() throws Exception {
        // Two * wildcards in urlMapping give two names numbered from 1. The @isTest annotation
        // before @RestResource does not become the class annotation.
        ApexClass parsed = new ApexRestANTLRParser(SOBJECTS, new SalesforceConnector())
                .parse("@isTest @RestResource(urlMapping='/Acct/*/Contacts/*') global class Contacts { }");

        assertEquals("RestResource", parsed.getClassAnnotation().getQualifiedName());
        assertEquals(Arrays.asList("Parameter1", "Parameter2"), parsed.getUrlWildCardParameters());
    }

    @Test
    void aClassThatCannotBeFoundIsLeftOutUnlessRequired() throws Exception {
        ApexRestANTLRParser parser = new ApexRestANTLRParser(SOBJECTS, connector);
        // Missing does not exist on the server. The parser still keeps the name as the output type
        // but records no class for it, so only Uses is needed.
        ApexClass parsed = parser.parse("global class Uses { @HttpGet global static Missing find() { return null; } }");

        assertEquals("Missing", parsed.getMethods().get(0).getOutput().getType().getTypeAsString());
        assertEquals(Collections.singleton("Uses"), parser.getApexClassesMapNeeded().keySet());
        // A lookup with one missing name fails as a whole even though AcctInfo exists, and the
        // message lists only the missing names in brackets.
        SalesforceException e = assertThrows(SalesforceException.class,
                () -> SalesforceUtils.getApexClassesData(connector, Arrays.asList("AcctInfo", "Missing"), true));
        assertEquals("Apex classes not found: [Missing]", e.getMessage());
        // An empty name list queries nothing: this connector has no connection to query with.
        assertTrue(SalesforceUtils.getApexClassesData(new SalesforceConnector(), new ArrayList<String>(), true).isEmpty());
    }

    @Test
    void downloadsApexClassWsdlOnlyWithALiveSession() throws Exception {
        ApexWSDLDownloaderService downloader = new ApexWSDLDownloaderService();
        // Uses the config's live session and the test's temporary directory; the nulls and the two
        // 5000 values are passed unchanged to the remaining parameters.
        URI wsdl = downloader.downloadWSDLForApexClass(crm.getBaseUrl(), "AcctService", config.getSessionId(),
                dir.toString(), null, null, null, null, 5000, 5000);

        // The file is named after the class with a .wsdl suffix and is written directly into the
        // given directory.
        assertEquals(dir.resolve("AcctService.wsdl"), Paths.get(wsdl));
        assertTrue(Files.readString(Paths.get(wsdl)).contains("<operation name=\"accountName\">"));
        // A directory name with a space checks that the returned URI still maps back to the same
        // path.
        Path spaced = Files.createDirectory(dir.resolve("apex wsdl"));
        assertEquals(spaced.resolve("AcctService.wsdl"), Paths.get(downloader.downloadWSDLForApexClass(crm.getBaseUrl(),
                "AcctService", config.getSessionId(), spaced.toString(), null, null, null, null, 5000, 5000)));

        Path other = Files.createDirectory(dir.resolve("other"));
        // A session id other than the live one makes the download throw, and no WSDL file is left
        // in the target directory.
        assertThrows(SalesforceException.class, () -> downloader.downloadWSDLForApexClass(crm.getBaseUrl(), "AcctService",
                "00D000000000001!expired", other.toString(), null, null, null, null, 5000, 5000));
        assertFalse(Files.exists(other.resolve("AcctService.wsdl")));
    }
}
