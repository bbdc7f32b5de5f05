/* Stand-in for the CRM service (not available here): an in-memory server on 127.0.0.1 that speaks the
 * service's SOAP partner API and OAuth token endpoint, with answers computed from its stored users,
 * connected apps, sessions, object descriptions and records. Sign-in checks are plain comparisons. */
package org.example.connectors.stubs;

import com.google.gson.JsonArray;
import com.google.gson.JsonElement;
import com.google.gson.JsonObject;
import com.google.gson.JsonParser;

import java.io.ByteArrayInputStream;
import java.io.IOException;
import java.io.InputStream;
import java.net.InetSocketAddress;
import java.net.URLDecoder;
import java.nio.charset.StandardCharsets;
import java.security.MessageDigest;
import java.security.SecureRandom;
import java.time.Instant;
import java.util.ArrayList;
import java.util.Arrays;
import java.util.Base64;
import java.util.Collections;
import java.util.LinkedHashMap;
import java.util.List;
import java.util.Map;
import java.util.concurrent.ConcurrentHashMap;
import java.util.concurrent.atomic.AtomicInteger;
import java.util.regex.Matcher;
import java.util.regex.Pattern;
import java.util.zip.GZIPInputStream;

import javax.servlet.ServletException;
import javax.servlet.http.Cookie;
import javax.servlet.http.HttpServlet;
import javax.servlet.http.HttpServletRequest;
import javax.servlet.http.HttpServletResponse;
import javax.xml.parsers.DocumentBuilderFactory;

import org.cometd.bayeux.Channel;
import org.cometd.bayeux.server.BayeuxServer;
import org.cometd.bayeux.server.ServerChannel;
import org.cometd.bayeux.server.ServerMessage;
import org.cometd.bayeux.server.ServerSession;
import org.cometd.server.BayeuxServerImpl;
import org.cometd.server.CometDServlet;
import org.eclipse.jetty.server.Server;
import org.eclipse.jetty.server.ServerConnector;
import org.eclipse.jetty.servlet.ServletContextHandler;
import org.eclipse.jetty.servlet.ServletHolder;
import org.w3c.dom.Document;
import org.w3c.dom.Element;
import org.w3c.dom.Node;
import org.xml.sax.InputSource;

public class CrmStandInServer {

    private static final String PARTNER_NS = "urn:partner.soap.sforce.com";
    private static final String ORG_ID = "00D000000000001AAA";
    private static final Pattern SOAP_PATH = Pattern.compile("/services/Soap/u/([0-9.]+)(/.*)?");
    private static final Pattern SELECT = Pattern.compile(
            "(?is)\\s*SELECT\\s+(.+?)\\s+FROM\\s+(\\w+)(?:\\s+WHERE\\s+(\\w+)\\s*(=|IN)\\s*(.+?))?\\s*");
    private static final Pattern QUOTED = Pattern.compile("'((?:[^'\\\\]|\\\\.)*)'");

    /** A user who can sign in. */
    private static final class User {
        final String username;
        final String password;
        final String securityToken;
        final String id;

        User(String username, String password, String securityToken, String id) {
            this.username = username;
            this.password = password;
            this.securityToken = securityToken;
            this.id = id;
        }
    }

    /** An object type as describeGlobal and describeSObject report it. */
    public static final class SObjectDescription {
        final String name;
        final String label;
        final List<FieldDescription> fields = new ArrayList<>();
        final List<String[]> childRelationships = new ArrayList<>();

        SObjectDescription(String name, String label) {
            this.name = name;
            this.label = label;
        }

        String custom() {
            return Boolean.toString(name.endsWith("__c") || name.endsWith("__e"));
        }

        public SObjectDescription field(String fieldName, String type) {
            fields.add(new FieldDescription(fieldName, type, null, Collections.<String>emptyList()));
            return this;
        }

        /** A reference field: its relationship name and the types it may point to. */
        public SObjectDescription reference(String fieldName, String relationshipName, String... referenceTo) {
            fields.add(new FieldDescription(fieldName, "reference", relationshipName, Arrays.asList(referenceTo)));
            return this;
        }

        /** A picklist field with its values. */
        public SObjectDescription picklist(String fieldName, String... values) {
            fields.add(new FieldDescription(fieldName, "picklist", null, Arrays.asList(values)));
            return this;
        }

        /** A child relationship: the child type, its field pointing here, and the relationship name. */
        public SObjectDescription child(String childSObject, String field, String relationshipName) {
            childRelationships.add(new String[] {childSObject, field, relationshipName});
            return this;
        }
    }

    static final class FieldDescription {
        final String name;
        final String type;
        final String relationshipName;
        /** Reference targets for a reference field, values for a picklist. */
        final List<String> values;

        FieldDescription(String name, String type, String relationshipName, List<String> values) {
            this.name = name;
            this.type = type;
            this.relationshipName = relationshipName;
            this.values = values;
        }
    }

    /** A SOAP fault the partner API answers with. */
    private static final class Fault extends Exception {
        final String code;
        final String type;

        Fault(String code, String type, String message) {
            super(message);
            this.code = code;
            this.type = type;
        }
    }

    private final Map<String, User> users = new ConcurrentHashMap<>();
    private final Map<String, String> connectedApps = new ConcurrentHashMap<>();
    private final Map<String, User> sessions = new ConcurrentHashMap<>();
    private final Map<String, SObjectDescription> objects = new ConcurrentHashMap<>();
    private final Map<String, List<Map<String, String>>> records = new ConcurrentHashMap<>();
    private final Map<String, String> apexClassWsdls = new ConcurrentHashMap<>();
    private final AtomicInteger ids = new AtomicInteger();
    private final SecureRandom random = new SecureRandom();
    private final Server server;
    private final ServletContextHandler context;

    public CrmStandInServer(int port) {
        server = new Server(new InetSocketAddress("127.0.0.1", port));
        context = new ServletContextHandler();
        context.addServlet(new ServletHolder(new HttpServlet() {
            @Override
            protected void service(HttpServletRequest request, HttpServletResponse response) throws IOException {
                handle(request, response);
            }
        }), "/services/*");
        server.setHandler(context);
        describe("ApexClass", "Apex Class").field("Id", "id").field("Name", "string").field("Body", "textarea");
        streaming();
    }

    public static void main(String[] args) throws Exception {
        CrmStandInServer crm = new CrmStandInServer(args.length > 0 ? Integer.parseInt(args[0]) : 8090);
        crm.addUser("demo@example.com", "demo-pass", "DEMOTOKEN");
        crm.addConnectedApp("demo-client", "demo-secret");
        crm.describe("Account", "Account").field("Id", "id").field("Name", "string").child("Contact", "AccountId", "Contacts");
        crm.describe("Contact", "Contact").field("Id", "id").field("LastName", "string")
                .reference("AccountId", "Account", "Account");
        crm.describeSalesObjects();
        crm.addDemoApexClasses();
        crm.addStreamingChannel("/u/Notifications");
        crm.start();
        System.out.println("CRM stand-in listening on " + crm.getBaseUrl());
        crm.server.join();
    }

    public void start() throws Exception {
        server.start();
    }

    public void stop() throws Exception {
        server.stop();
    }

    /** The servlet context, where further endpoints are mounted before start. */
    public ServletContextHandler getContext() {
        return context;
    }

    public String getBaseUrl() {
        return "http://127.0.0.1:" + ((ServerConnector) server.getConnectors()[0]).getLocalPort();
    }

    /** The SOAP login endpoint for an API version, e.g. 47.0. */
    public String getSoapUrl(String apiVersion) {
        return getBaseUrl() + "/services/Soap/u/" + apiVersion;
    }

    public String getTokenUrl() {
        return getBaseUrl() + "/services/oauth2/token";
    }

    public void addUser(String username, String password, String securityToken) {
        users.put(username, new User(username, password, securityToken, newId("005")));
    }

    public void addConnectedApp(String consumerKey, String consumerSecret) {
        connectedApps.put(consumerKey, consumerSecret);
    }

    /** Adds (or replaces) an object type; its fields are added on the returned description. */
    public SObjectDescription describe(String name, String label) {
        SObjectDescription description = new SObjectDescription(name, label);
        objects.put(name, description);
        records.putIfAbsent(name, new ArrayList<Map<String, String>>());
        return description;
    }

    /**
     * Sales demo objects for metadata and value conversion: an Opportunity (pointing to an Account,
     * which must be described too) with its line items, an Attachment, and the platform event
     * Order_Event__e.
     */
    public void describeSalesObjects() {
        describe("Opportunity", "Opportunity").field("Id", "id").field("Name", "string").field("Amount", "double")
                .field("CloseDate", "date").field("IsWon", "boolean").picklist("StageName", "Prospecting", "Closed Won", "Closed Lost")
                .reference("AccountId", "Account", "Account").child("OpportunityLineItem", "OpportunityId", "OpportunityLineItems");
        describe("OpportunityLineItem", "Opportunity Product").field("Id", "id").field("Quantity", "double")
                .field("ServiceDate", "date").reference("OpportunityId", "Opportunity", "Opportunity");
        describe("Attachment", "Attachment").field("Id", "id").field("Name", "string").field("Body", "base64");
        describe("Order_Event__e", "Order Event").field("ReplayId", "string").field("CreatedDate", "datetime")
                .field("Order_Number__c", "string").field("Amount__c", "double").field("Quantity__c", "int")
                .field("Shipped__c", "boolean").picklist("Status__c", "New", "Shipped", "Cancelled");
    }

    /** Stores a record of a described type; an Id is given unless the fields hold one. */
    public void addRecord(String type, Map<String, String> fields) {
        Map<String, String> record = new LinkedHashMap<>(fields);
        record.putIfAbsent("Id", newId("a00"));
        records.get(type).add(record);
    }

    public boolean isSessionValid(String sessionId) {
        return sessionId != null && sessions.containsKey(sessionId);
    }

    private String newId(String prefix) {
        return String.format("%s%012dAAA", prefix, ids.incrementAndGet());
    }

    private String newSession(User user) {
        byte[] secret = new byte[24];
        random.nextBytes(secret);
        String sessionId = ORG_ID.substring(0, 15) + "!" + Base64.getUrlEncoder().withoutPadding().encodeToString(secret);
        // Sessions here never expire: only a logout operation removes one. Real sessions time out
        // after a period of inactivity.
        sessions.put(sessionId, user);
        return sessionId;
    }

    private void handle(HttpServletRequest request, HttpServletResponse response) throws IOException {
        String path = request.getRequestURI();
        Matcher soap = SOAP_PATH.matcher(path);
        if ("POST".equals(request.getMethod()) && soap.matches()) {
            soap(soap.group(1), request, response);
        } else if ("POST".equals(request.getMethod()) && path.equals("/services/oauth2/token")) {
            token(request, response);
        } else if ("GET".equals(request.getMethod()) && path.startsWith("/services/wsdl/class/")) {
            apexClassWsdl(path.substring("/services/wsdl/class/".length()), request, response);
        } else {
            response.sendError(404, "No such resource: " + path);
        }
    }

    private static byte[] body(HttpServletRequest request) throws IOException {
        InputStream in = request.getInputStream();
        if ("gzip".equalsIgnoreCase(request.getHeader("Content-Encoding"))) {
            in = new GZIPInputStream(in);
        }
        return in.readAllBytes();
    }

    private static void reply(HttpServletResponse response, int status, String contentType, String body) throws IOException {
        response.setStatus(status);
        response.setContentType(contentType);
        response.getOutputStream().write(body.getBytes(StandardCharsets.UTF_8));
    }

    // ---- OAuth token endpoint -------------------------------------------------------------------

    private void token(HttpServletRequest request, HttpServletResponse response) throws IOException {
        Map<String, String> form = new LinkedHashMap<>();
        for (String pair : new String(body(request), StandardCharsets.UTF_8).split("&")) {
            int eq = pair.indexOf('=');
            if (eq > 0) {
                form.put(URLDecoder.decode(pair.substring(0, eq), "UTF-8"), URLDecoder.decode(pair.substring(eq + 1), "UTF-8"));
            }
        }
        String grantType = String.valueOf(form.get("grant_type"));
        String audience = "http://" + request.getHeader("Host");
        String clientKey;
        User user;
        if (grantType.equals("password")) {
            clientKey = form.get("client_id");
            if (clientKey == null || !String.valueOf(form.get("client_secret")).equals(connectedApps.get(clientKey))) {
                reply(response, 400, "application/json", oauthError("invalid_client", "invalid client credentials"));
                return;
            }
            user = checkPassword(form.get("username"), form.get("password"));
        } else if (grantType.endsWith(":jwt-bearer") || grantType.endsWith(":saml2-bearer")) {
            String[] claims;
            try {
                claims = grantType.endsWith(":jwt-bearer") ? jwtClaims(form.get("assertion")) : samlClaims(form.get("assertion"));
            } catch (Exception e) {
                reply(response, 400, "application/json", oauthError("invalid_grant", "invalid assertion"));
                return;
            }
            clientKey = claims[0];
            if (!connectedApps.containsKey(clientKey)) {
                reply(response, 400, "application/json", oauthError("invalid_client_id", "client identifier invalid"));
                return;
            }
            boolean current = Instant.now().isBefore(Instant.parse(claims[3]));
            user = current && audience.equals(claims[2]) ? users.get(claims[1]) : null;
        } else {
            reply(response, 400, "application/json", oauthError("unsupported_grant_type", "grant type not supported"));
            return;
        }
        if (user == null) {
            reply(response, 400, "application/json", oauthError("invalid_grant", "authentication failure"));
            return;
        }
        String issuedAt = Long.toString(System.currentTimeMillis());
        String id = getBaseUrl() + "/id/" + ORG_ID + "/" + user.id;
        reply(response, 200, "application/json", "{\"access_token\":\"" + newSession(user) + "\",\"instance_url\":\""
                + getBaseUrl() + "\",\"id\":\"" + id + "\",\"token_type\":\"Bearer\",\"issued_at\":\"" + issuedAt
                + "\",\"signature\":\"" + digest(id + issuedAt + clientKey) + "\"}");
    }

    private User checkPassword(String username, String password) {
        User user = username == null ? null : users.get(username);
        if (user == null || password == null) {
            return null;
        }
        String token = user.securityToken == null ? "" : user.securityToken;
        return password.equals(user.password + token) ? user : null;
    }

    private static String oauthError(String error, String description) {
        return "{\"error\":\"" + error + "\",\"error_description\":\"" + description + "\"}";
    }

    private static String digest(String text) {
        try {
            return Base64.getEncoder().encodeToString(
                    MessageDigest.getInstance("SHA-256").digest(text.getBytes(StandardCharsets.UTF_8)));
        } catch (Exception e) {
            throw new IllegalStateException(e);
        }
    }

    /** Issuer, subject, audience and expiry of a JWT (the signature is not checked). */
    private static String[] jwtClaims(String assertion) {
        String claims = new String(Base64.getUrlDecoder().decode(assertion.split("\\.")[1]), StandardCharsets.UTF_8);
        String exp = jsonValue(claims, "exp");
        return new String[] {jsonValue(claims, "iss"), jsonValue(claims, "sub"), jsonValue(claims, "aud"),
                Instant.ofEpochSecond(Long.parseLong(exp)).toString()};
    }

    private static String jsonValue(String json, String key) {
        Matcher value = Pattern.compile("\"" + key + "\"\\s*:\\s*(\"([^\"]*)\"|(-?\\d+))").matcher(json);
        if (!value.find()) {
            throw new IllegalArgumentException("No " + key);
        }
        return value.group(2) != null ? value.group(2) : value.group(3);
    }

    /** Issuer, subject, audience and expiry of a SAML 2.0 assertion (the signature is not checked). */
    private static String[] samlClaims(String assertion) throws Exception {
        Element root = parse(Base64.getUrlDecoder().decode(assertion)).getDocumentElement();
        String ns = "urn:oasis:names:tc:SAML:2.0:assertion";
        Element conditions = (Element) root.getElementsByTagNameNS(ns, "Conditions").item(0);
        return new String[] {text(root, ns, "Issuer"), text(root, ns, "NameID"), text(root, ns, "Audience"),
                conditions.getAttribute("NotOnOrAfter")};
    }

    private static Document parse(byte[] xml) throws Exception {
        DocumentBuilderFactory factory = DocumentBuilderFactory.newInstance();
        factory.setNamespaceAware(true);
        factory.setFeature("http://apache.org/xml/features/disallow-doctype-decl", true);
        return factory.newDocumentBuilder().parse(new InputSource(new ByteArrayInputStream(xml)));
    }

    private static String text(Element parent, String ns, String localName) {
        Node node = parent.getElementsByTagNameNS(ns, localName).item(0);
        return node == null ? null : node.getTextContent().trim();
    }

    // ---- Apex classes: ApexClass rows and class WSDLs ---------------------------------------------

    /** Stores an Apex class as an ApexClass row, which queries read. */
    public void addApexClass(String name, String body) {
        Map<String, String> fields = new LinkedHashMap<>();
        fields.put("Name", name);
        fields.put("Body", body);
        addRecord("ApexClass", fields);
    }

    /** Stores the WSDL served for an Apex class at /services/wsdl/class/&lt;name&gt;. */
    public void addApexClassWsdl(String name, String wsdl) {
        apexClassWsdls.put(name, wsdl);
    }

    /** Demo data: the REST class AcctRest, the class AcctInfo it uses, and AcctService with its WSDL. */
    public void addDemoApexClasses() throws IOException {
        for (String name : new String[] {"AcctRest", "AcctInfo", "AcctService"}) {
            addApexClass(name, resource("apex/" + name + ".cls"));
        }
        addApexClassWsdl("AcctService", resource("apex/AcctService.wsdl"));
    }

    private static String resource(String name) throws IOException {
        try (InputStream in = CrmStandInServer.class.getResourceAsStream(name)) {
            return new String(in.readAllBytes(), StandardCharsets.UTF_8);
        }
    }

    /** The class's WSDL for a request whose sid cookie holds a live session. */
    private void apexClassWsdl(String name, HttpServletRequest request, HttpServletResponse response) throws IOException {
        String sessionId = null;
        for (Cookie cookie : request.getCookies() == null ? new Cookie[0] : request.getCookies()) {
            sessionId = cookie.getName().equals("sid") ? cookie.getValue() : sessionId;
        }
        if (!isSessionValid(sessionId)) {
            reply(response, 401, "text/plain", "INVALID_SESSION_ID: Invalid Session ID found in sid cookie");
        } else if (!apexClassWsdls.containsKey(name)) {
            response.sendError(404, "No WSDL for Apex class " + name);
        } else {
            reply(response, 200, "text/xml; charset=UTF-8", apexClassWsdls.get(name));
        }
    }

    // ---- SOAP partner API -----------------------------------------------------------------------

    private void soap(String version, HttpServletRequest request, HttpServletResponse response) throws IOException {
        String result;
        try {
            Element envelope;
            try {
                envelope = parse(body(request)).getDocumentElement();
            } catch (Exception e) {
                throw new Fault("UNKNOWN_EXCEPTION", "UnexpectedErrorFault", "Malformed request: " + e.getMessage());
            }
            Element operation = firstChild((Element) envelope.getElementsByTagNameNS("*", "Body").item(0));
            String name = operation == null ? "" : operation.getLocalName();
            if (name.equals("login")) {
                result = login(version, text(operation, PARTNER_NS, "username"), text(operation, PARTNER_NS, "password"));
            } else {
                Node sessionNode = envelope.getElementsByTagNameNS(PARTNER_NS, "sessionId").item(0);
                User user = sessionNode == null ? null : sessions.get(sessionNode.getTextContent().trim());
                if (user == null) {
                    throw new Fault("INVALID_SESSION_ID", "UnexpectedErrorFault", "Invalid Session ID found in SessionHeader");
                }
                result = operation(name, operation, user, sessionNode.getTextContent().trim());
            }
        } catch (Fault fault) {
            reply(response, 500, "text/xml; charset=UTF-8", "<?xml version=\"1.0\" encoding=\"UTF-8\"?>"
                    + "<soapenv:Envelope xmlns:soapenv=\"http://schemas.xmlsoap.org/soap/envelope/\" "
                    + "xmlns:sf=\"urn:fault.partner.soap.sforce.com\" xmlns:xsi=\"http://www.w3.org/2001/XMLSchema-instance\">"
                    + "<soapenv:Body><soapenv:Fault><faultcode>sf:" + fault.code + "</faultcode><faultstring>"
                    + escape(fault.code + ": " + fault.getMessage()) + "</faultstring><detail><sf:" + fault.type
                    + " xsi:type=\"sf:" + fault.type + "\"><sf:exceptionCode>" + fault.code + "</sf:exceptionCode>"
                    + "<sf:exceptionMessage>" + escape(fault.getMessage()) + "</sf:exceptionMessage></sf:" + fault.type
                    + "></detail></soapenv:Fault></soapenv:Body></soapenv:Envelope>");
            return;
        }
        reply(response, 200, "text/xml; charset=UTF-8", "<?xml version=\"1.0\" encoding=\"UTF-8\"?>"
                + "<soapenv:Envelope xmlns:soapenv=\"http://schemas.xmlsoap.org/soap/envelope/\" xmlns=\"" + PARTNER_NS
                + "\" xmlns:sf=\"urn:sobject.partner.soap.sforce.com\" xmlns:xsi=\"http://www.w3.org/2001/XMLSchema-instance\">"
                + "<soapenv:Body>" + result + "</soapenv:Body></soapenv:Envelope>");
    }

    private static Element firstChild(Element parent) {
        for (Node child = parent == null ? null : parent.getFirstChild(); child != null; child = child.getNextSibling()) {
            if (child instanceof Element) {
                return (Element) child;
            }
        }
        return null;
    }

    /** Replies follow the partner WSDL's element order, which the client's parser relies on. */
    private String login(String version, String username, String password) throws Fault {
        User user = checkPassword(username, password);
        if (user == null) {
            throw new Fault("INVALID_LOGIN", "LoginFault", "Invalid username, password, security token; or user locked out.");
        }
        String sessionId = newSession(user);
        StringBuilder xml = new StringBuilder("<loginResponse><result>");
        element(xml, "metadataServerUrl", getBaseUrl() + "/services/Soap/m/" + version + "/" + ORG_ID);
        element(xml, "passwordExpired", "false");
        element(xml, "sandbox", "false");
        element(xml, "serverUrl", getSoapUrl(version) + "/" + ORG_ID);
        element(xml, "sessionId", sessionId);
        element(xml, "userId", user.id);
        xml.append("<userInfo>").append(userInfo(user)).append("</userInfo>");
        return xml.append("</result></loginResponse>").toString();
    }

    private static String userInfo(User user) {
        StringBuilder xml = new StringBuilder();
        element(xml, "organizationId", ORG_ID);
        element(xml, "userEmail", user.username);
        // The full name repeats the username here, while the real service reports the user's own
        // name.
        element(xml, "userFullName", user.username);
        element(xml, "userId", user.id);
        element(xml, "userName", user.username);
        return xml.toString();
    }

    private String operation(String name, Element operation, User user, String sessionId) throws Fault {
        StringBuilder xml = new StringBuilder("<" + name + "Response>");
        switch (name) {
            case "getUserInfo":
                xml.append("<result>").append(userInfo(user)).append("</result>");
                break;
            case "logout":
                sessions.remove(sessionId);
                break;
            case "query":
                xml.append(query(text(operation, PARTNER_NS, "queryString")));
                break;
            case "describeGlobal":
                xml.append("<result><encoding>UTF-8</encoding><maxBatchSize>200</maxBatchSize>");
                for (SObjectDescription object : objects.values()) {
                    xml.append("<sobjects>");
                    element(xml, "custom", object.custom());
                    element(xml, "label", object.label);
                    element(xml, "name", object.name);
                    xml.append("</sobjects>");
                }
                xml.append("</result>");
                break;
            case "describeSObject":
                xml.append(describeSObject(text(operation, PARTNER_NS, "sObjectType")));
                break;
            default:
                // Every operation outside this switch, such as create, update or queryMore, gets
                // an INVALID_OPERATION fault in this stub, unlike the real partner API, which
                // supports them.
                throw new Fault("INVALID_OPERATION", "UnexpectedErrorFault", "Operation not supported: " + name);
        }
        return xml.append("</").append(name).append("Response>").toString();
    }

    private SObjectDescription object(String type) throws Fault {
        SObjectDescription object = type == null ? null : objects.get(type);
        if (object == null) {
            throw new Fault("INVALID_TYPE", "InvalidSObjectFault", "sObject type '" + type + "' is not supported.");
        }
        return object;
    }

    private String describeSObject(String type) throws Fault {
        SObjectDescription object = object(type);
        StringBuilder xml = new StringBuilder("<result>");
        for (String[] child : object.childRelationships) {
            xml.append("<childRelationships>");
            element(xml, "cascadeDelete", "false");
            element(xml, "childSObject", child[0]);
            element(xml, "deprecatedAndHidden", "false");
            element(xml, "field", child[1]);
            element(xml, "relationshipName", child[2]);
            xml.append("</childRelationships>");
        }
        element(xml, "custom", object.custom());
        for (FieldDescription field : object.fields) {
            xml.append("<fields>");
            // Labels repeat the field name here, while the real describe reports each field's
            // display label. Likewise, nillable below is true for every field but the id, whereas
            // the real service reports boolean fields as not nillable.
            element(xml, "label", field.name);
            element(xml, "name", field.name);
            element(xml, "nillable", Boolean.toString(!field.type.equals("id")));
            if (field.type.equals("picklist")) {
                for (String value : field.values) {
                    xml.append("<picklistValues>");
                    element(xml, "active", "true");
                    element(xml, "defaultValue", "false");
                    element(xml, "label", value);
                    element(xml, "value", value);
                    xml.append("</picklistValues>");
                }
            }
            if (field.type.equals("reference")) {
                for (String target : field.values) {
                    element(xml, "referenceTo", target);
                }
                element(xml, "relationshipName", field.relationshipName);
            }
            element(xml, "type", field.type);
            xml.append("</fields>");
        }
        element(xml, "label", object.label);
        element(xml, "name", object.name);
        return xml.append("</result>").toString();
    }

    /** SELECT f1, f2 FROM Type [WHERE Field = 'v' | WHERE Field IN ('v1', 'v2')]. */
    private String query(String soql) throws Fault {
        Matcher select = SELECT.matcher(soql == null ? "" : soql);
        if (!select.matches()) {
            throw new Fault("MALFORMED_QUERY", "MalformedQueryFault", "unexpected token in: " + soql);
        }
        // Type lookup is exact-case in this stub, while SOQL accepts the type name in any case:
        // "FROM account" gets INVALID_TYPE here.
        object(select.group(2));
        List<String> values = new ArrayList<>();
        if (select.group(3) != null) {
            Matcher quoted = QUOTED.matcher(select.group(5));
            while (quoted.find()) {
                values.add(quoted.group(1).replace("\\'", "'"));
            }
        }
        StringBuilder rows = new StringBuilder();
        int size = 0;
        for (Map<String, String> record : records.get(select.group(2))) {
            if (select.group(3) != null && !values.contains(record.get(select.group(3)))) {
                continue;
            }
            size++;
            rows.append("<records xsi:type=\"sf:sObject\"><sf:type>").append(select.group(2)).append("</sf:type>");
            rows.append("<sf:Id>").append(record.get("Id")).append("</sf:Id>");
            for (String field : select.group(1).split("\\s*,\\s*")) {
                if (!field.equalsIgnoreCase("Id")) {
                    // Field lookup is case-sensitive here, unlike SOQL field names. Selecting
                    // "lastname" returns a nil element even when the record holds "LastName".
                    String value = record.get(field);
                    rows.append(value == null ? "<sf:" + field + " xsi:nil=\"true\"/>"
                            : "<sf:" + field + ">" + escape(value) + "</sf:" + field + ">");
                }
            }
            rows.append("</records>");
        }
        // Every match comes back in one reply with done always true. The real query returns large
        // results in batches, with done false and a query locator while rows remain.
        return "<result><done>true</done><queryLocator xsi:nil=\"true\"/>" + rows + "<size>" + size + "</size></result>";
    }

    private static void element(StringBuilder xml, String name, String value) {
        xml.append('<').append(name).append('>').append(escape(value)).append("</").append(name).append('>');
    }

    private static String escape(String text) {
        return text == null ? "" : text.replace("&", "&amp;").replace("<", "&lt;").replace(">", "&gt;").replace("\"", "&quot;");
    }

    // ---- Streaming: CometD with replay, generic streaming channels and their push endpoint ----------

    private static final Pattern PUSH_PATH = Pattern.compile("/services/data/v[0-9.]+/sobjects/StreamingChannel/([^/]+)/push");
    private static final String USER_ID = "crm.userId";

    /** An event pushed to a channel, kept for replay. */
    private static final class PushedEvent {
        final Map<String, Object> data = new LinkedHashMap<>();
        final long replayId;
        final List<String> userIds;

        PushedEvent(long replayId, String payload, List<String> userIds) {
            this.replayId = replayId;
            data.put("event", Collections.singletonMap("replayId", replayId));
            data.put("payload", payload);
            this.userIds = userIds;
        }

        boolean isFor(ServerSession session) {
            return userIds.isEmpty() || userIds.contains(session.getAttribute(USER_ID));
        }
    }

    private final BayeuxServerImpl bayeux = new BayeuxServerImpl();
    private final Map<String, List<PushedEvent>> channelEvents = new ConcurrentHashMap<>();

    /**
     * Mounts CometD under /cometd/* for signed-in users ("Authorization: OAuth <session id>", else HTTP 401): the
     * handshake reply confirms replay, and a subscription whose replay ext names a replay id for its channel first gets
     * the kept events after that id (-2: all of them, -1: none). Mounts the push endpoint under /services/data/*.
     */
    private void streaming() {
        describe("StreamingChannel", "Streaming Channel").field("Id", "id").field("Name", "string");
        bayeux.addExtension(new BayeuxServer.Extension.Adapter() {
            @Override
            public boolean sendMeta(ServerSession to, ServerMessage.Mutable message) {
                if (Channel.META_HANDSHAKE.equals(message.getChannel()) && message.isSuccessful()) {
                    message.getExt(true).put("replay", Boolean.TRUE);
                }
                return true;
            }
        });
        bayeux.addListener(new BayeuxServer.SubscriptionListener() {
            @Override
            public void subscribed(ServerSession session, ServerChannel channel, ServerMessage message) {
                session.setAttribute(USER_ID, user(bayeux.getContext().getHeader("Authorization"), "OAuth ").id);
                Object replay = message.getExt() == null ? null : message.getExt().get("replay");
                Object from = replay instanceof Map ? ((Map<?, ?>) replay).get(channel.getId()) : null;
                if (from instanceof Number && ((Number) from).longValue() != -1) {
                    List<PushedEvent> events = channelEvents.getOrDefault(channel.getId(), Collections.<PushedEvent>emptyList());
                    synchronized (events) {
                        for (PushedEvent event : events) {
                            if (event.replayId > ((Number) from).longValue() && event.isFor(session)) {
                                session.deliver(null, channel.getId(), event.data);
                            }
                        }
                    }
                }
            }

            @Override
            public void unsubscribed(ServerSession session, ServerChannel channel, ServerMessage message) {
            }
        });
        context.setAttribute(BayeuxServer.ATTRIBUTE, bayeux);
        ServletHolder cometd = new ServletHolder(new CometDServlet() {
            @Override
            protected void service(HttpServletRequest request, HttpServletResponse response) throws ServletException, IOException {
                if (user(request.getHeader("Authorization"), "OAuth ") == null) {
                    response.setHeader("WWW-Authenticate", "OAuth realm=\"cometd\"");
                    response.sendError(401, "Authentication invalid");
                } else {
                    super.service(request, response);
                }
            }
        });
        cometd.setAsyncSupported(true);
        context.addServlet(cometd, "/cometd/*");
        context.addServlet(new ServletHolder(new HttpServlet() {
            @Override
            protected void service(HttpServletRequest request, HttpServletResponse response) throws IOException {
                push(request, response);
            }
        }), "/services/data/*");
    }

    /** Adds a generic streaming channel (a StreamingChannel record, named like /u/Notifications); returns its Id. */
    public String addStreamingChannel(String name) {
        String id = newId("0M6");
        addRecord("StreamingChannel", Map.of("Id", id, "Name", name));
        return id;
    }

    private User user(String authorization, String scheme) {
        return authorization != null && authorization.startsWith(scheme) ? sessions.get(authorization.substring(scheme.length())) : null;
    }

    /** POST .../sobjects/StreamingChannel/<Id>/push {"pushEvents":[{"payload":..,"userIds":[..]}]}: one result per event. */
    private void push(HttpServletRequest request, HttpServletResponse response) throws IOException {
        Matcher path = PUSH_PATH.matcher(request.getRequestURI());
        if (user(request.getHeader("Authorization"), "Bearer ") == null) {
            reply(response, 401, "application/json", restError("INVALID_SESSION_ID", "Session expired or invalid"));
            return;
        }
        String channel = null;
        if ("POST".equals(request.getMethod()) && path.matches()) {
            for (Map<String, String> record : records.get("StreamingChannel")) {
                if (record.get("Id").equals(path.group(1))) {
                    channel = record.get("Name");
                }
            }
        }
        if (channel == null) {
            reply(response, 404, "application/json", restError("NOT_FOUND", "The requested resource does not exist"));
            return;
        }
        JsonArray results = new JsonArray();
        try {
            for (JsonElement pushed : JsonParser.parseString(new String(body(request), StandardCharsets.UTF_8))
                    .getAsJsonObject().getAsJsonArray("pushEvents")) {
                List<String> userIds = new ArrayList<>();
                JsonElement ids = pushed.getAsJsonObject().get("userIds");
                for (JsonElement userId : ids == null || ids.isJsonNull() ? new JsonArray() : ids.getAsJsonArray()) {
                    userIds.add(userId.getAsString());
                }
                results.add(publish(channel, pushed.getAsJsonObject().get("payload").getAsString(), userIds));
            }
        } catch (RuntimeException e) {
            reply(response, 400, "application/json", restError("JSON_PARSER_ERROR", String.valueOf(e.getMessage())));
            return;
        }
        reply(response, 200, "application/json", results.toString());
    }

    /** Numbers the event on its channel, keeps it and delivers it to the subscribers it is meant for. */
    private JsonObject publish(String channel, String payload, List<String> userIds) {
        List<PushedEvent> events = channelEvents.computeIfAbsent(channel, name -> new ArrayList<>());
        PushedEvent event;
        synchronized (events) {
            // Replay ids start at 1 on each channel, and events are kept for as long as the server
            // runs. The real service keeps streaming events for replay only for a limited time.
            event = new PushedEvent(events.size() + 1, payload, userIds);
            events.add(event);
        }
        JsonObject online = new JsonObject();
        for (String userId : userIds) {
            online.addProperty(userId, false);
        }
        int fanout = 0;
        ServerChannel serverChannel = bayeux.getChannel(channel);
        for (ServerSession subscriber : serverChannel == null ? Collections.<ServerSession>emptySet() : serverChannel.getSubscribers()) {
            if (event.isFor(subscriber)) {
                subscriber.deliver(null, channel, event.data);
                fanout++;
            }
            if (userIds.contains(subscriber.getAttribute(USER_ID))) {
                online.addProperty((String) subscriber.getAttribute(USER_ID), true);
            }
        }
        JsonObject result = new JsonObject();
        result.addProperty("fanoutCount", fanout);
        result.add("userOnlineStatus", online);
        return result;
    }

    private static String restError(String code, String message) {
        JsonObject error = new JsonObject();
        error.addProperty("errorCode", code);
        error.addProperty("message", message);
        JsonArray errors = new JsonArray();
        errors.add(error);
        return errors.toString();
    }
}
