/* Stand-in for the ERP service (not available here): one company's Customer page and Calculator codeunit over SOAP
   (service list, a WSDL per service, document/literal operations) and the Customer entity set over OData (JSON, with
   $select, $filter, $orderby, $top, $skip and $count), kept in memory. Sign-in is plain: HTTP Basic compares the user
   and web-service access key; the NTLM handshake (on each request) compares domain and user and checks no hashes. Start it on
   127.0.0.1 with `java -cp stubs/target/classes org.example.connectors.stubs.ErpStandInServer [port]` (port 7047 by default). */
package org.example.connectors.stubs;

import com.sun.net.httpserver.HttpExchange;
import com.sun.net.httpserver.HttpServer;
import java.io.ByteArrayInputStream;
import java.io.IOException;
import java.io.OutputStream;
import java.math.BigDecimal;
import java.net.InetSocketAddress;
import java.net.URLDecoder;
import java.nio.ByteBuffer;
import java.nio.ByteOrder;
import java.nio.charset.Charset;
import java.nio.charset.StandardCharsets;
import java.util.ArrayList;
import java.util.Base64;
import java.util.Comparator;
import java.util.LinkedHashMap;
import java.util.List;
import java.util.Map;
import java.util.TreeMap;
import java.util.function.Predicate;
import java.util.regex.Matcher;
import java.util.regex.Pattern;
import javax.xml.parsers.DocumentBuilderFactory;
import org.w3c.dom.Element;
import org.w3c.dom.Node;

public class ErpStandInServer {

    public static final String USER = "navuser";
    public static final String ACCESS_KEY = "navkey";
    public static final String DOMAIN = "NAVDOMAIN";
    public static final String COMPANY = "CRONUS";

    private static final String SOAP_ENV = "http://schemas.xmlsoap.org/soap/envelope/";
    private static final List<String> CUSTOMER_FIELDS = List.of("No", "Name", "City", "Balance");
    private static final Pattern COMPANY_SEGMENT = Pattern.compile("Company\\('((?:[^']|'')*)'\\)");
    private static final Pattern FILTER_TOKEN = Pattern.compile("\\s*('(?:[^']|'')*'|[()]|[^\\s()']+)");

    private final HttpServer server;
    /** Customer records of the one company, by No. */
    private final Map<String, Map<String, String>> customers = new TreeMap<String, Map<String, String>>();

    public ErpStandInServer(int port) throws IOException {
        server = HttpServer.create(new InetSocketAddress("127.0.0.1", port), 0);
        server.createContext("/nav/", this::handle);
        String[][] seed = {{"C0001", "Nordic Bikes", "Oslo", "1200.50"}, {"C0002", "Fjord Foods", "Oslo", "310"},
            {"C0003", "Bergen Boats", "Bergen", "0"}, {"C0004", "Aker Tools", "Oslo", "75.25"}, {"C0005", "Lyon Wines", "Lyon", "980"}};
        for (String[] values : seed) {
            Map<String, String> record = new LinkedHashMap<String, String>();
            for (int i = 0; i < values.length; i++) {
                record.put(CUSTOMER_FIELDS.get(i), values[i]);
            }
            customers.put(values[0], record);
        }
    }

    public static void main(String[] args) throws IOException {
        ErpStandInServer erp = new ErpStandInServer(args.length > 0 ? Integer.parseInt(args[0]) : 7047);
        erp.start();
        System.out.println("ERP stand-in: SOAP " + erp.getSoapUrl() + ", OData " + erp.getODataUrl() + "; user " + USER
            + ", access key " + ACCESS_KEY + ", NTLM domain " + DOMAIN + ", company " + COMPANY);
    }

    public void start() {
        server.start();
    }

    public void stop() {
        server.stop(0);
    }

    public String getSoapUrl() {
        return "http://127.0.0.1:" + server.getAddress().getPort() + "/nav/ws";
    }

    public String getODataUrl() {
        return "http://127.0.0.1:" + server.getAddress().getPort() + "/nav/odata";
    }

    private void handle(HttpExchange exchange) throws IOException {
        byte[] body = exchange.getRequestBody().readAllBytes();
        try {
            if (signedIn(exchange)) {
                route(exchange, body);
            }
        } catch (RuntimeException e) {
            send(exchange, 500, "text/plain", String.valueOf(e.getMessage()));
        }
    }

    private boolean signedIn(HttpExchange exchange) throws IOException {
        String authorization = exchange.getRequestHeaders().getFirst("Authorization");
        if (authorization != null && authorization.startsWith("Basic ")) {
            String pair = new String(Base64.getDecoder().decode(authorization.substring(6).trim()), StandardCharsets.UTF_8);
            if (pair.equals(USER + ":" + ACCESS_KEY)) {
                return true;
            }
        } else if (authorization != null && authorization.startsWith("NTLM ")) {
            ByteBuffer message = ByteBuffer.wrap(Base64.getDecoder().decode(authorization.substring(5).trim())).order(ByteOrder.LITTLE_ENDIAN);
            if (message.getInt(8) == 1) {
                exchange.getResponseHeaders().add("WWW-Authenticate", "NTLM " + Base64.getEncoder().encodeToString(challenge()));
                send(exchange, 401, "text/plain", "");
                return false;
            }
            Charset charset = (message.getInt(60) & 1) != 0 ? StandardCharsets.UTF_16LE : StandardCharsets.US_ASCII;
            if (message.getInt(8) == 3 && DOMAIN.equalsIgnoreCase(field(message, 28, charset)) && USER.equalsIgnoreCase(field(message, 36, charset))) {
                return true;
            }
        }
        exchange.getResponseHeaders().add("WWW-Authenticate", "NTLM");
        exchange.getResponseHeaders().add("WWW-Authenticate", "Basic realm=\"ERP\"");
        send(exchange, 401, "text/plain", "Sign-in refused");
        return false;
    }

    /** An NTLM challenge (type 2): Unicode and NTLM flags and a fixed 8-byte challenge; nothing is checked against it. */
    private static byte[] challenge() {
        ByteBuffer message = ByteBuffer.allocate(48).order(ByteOrder.LITTLE_ENDIAN);
        message.put("NTLMSSP\0".getBytes(StandardCharsets.US_ASCII)).putInt(2);
        message.putShort((short) 0).putShort((short) 0).putInt(48);
        message.putInt(0x00000201).put(new byte[] {1, 2, 3, 4, 5, 6, 7, 8}).put(new byte[8]);
        message.putShort((short) 0).putShort((short) 0).putInt(48);
        return message.array();
    }

    private static String field(ByteBuffer message, int at, Charset charset) {
        int length = message.getShort(at) & 0xffff;
        int offset = message.getInt(at + 4);
        return new String(message.array(), offset, length, charset);
    }

    private void route(HttpExchange exchange, byte[] body) throws IOException {
        List<String> path = new ArrayList<String>(List.of(exchange.getRequestURI().getPath().substring("/nav/".length()).split("/")));
        String root = path.remove(0);
        String company = COMPANY;
        if ("ws".equals(root) && path.size() == 3 || "odata".equals(root) && !path.isEmpty() && COMPANY_SEGMENT.matcher(path.get(0)).matches()) {
            String segment = path.remove(0);
            Matcher quoted = COMPANY_SEGMENT.matcher(segment);
            company = quoted.matches() ? quoted.group(1).replace("''", "'") : segment;
        }
        if (!COMPANY.equals(company)) {
            send(exchange, 404, "text/plain", "Company '" + company + "' does not exist");
        } else if ("ws".equals(root) && path.isEmpty()) {
            send(exchange, 200, "text/xml", "<Services><Service type=\"Page\" name=\"Customer\"/><Service type=\"Codeunit\" name=\"Calculator\"/></Services>");
        } else if ("ws".equals(root) && path.size() == 2 && "POST".equals(exchange.getRequestMethod())) {
            soap(exchange, path.get(0) + "/" + path.get(1), body);
        } else if ("ws".equals(root) && path.size() == 2 && wsdl(path.get(0) + "/" + path.get(1)) != null) {
            String address = "http://" + exchange.getRequestHeaders().getFirst("Host") + exchange.getRequestURI().getPath();
            send(exchange, 200, "text/xml", wsdl(path.get(0) + "/" + path.get(1)).replace("@ADDRESS@", address));
        } else if ("odata".equals(root) && path.size() == 1 && "$metadata".equals(path.get(0))) {
            send(exchange, 200, "application/xml", metadata());
        } else if ("odata".equals(root) && path.isEmpty()) {
            // The OData root here answers with one object holding the company name, whereas a
            // standard OData service document is a JSON object whose "value" array lists the
            // entity sets; this stub never returns such a list.
            send(exchange, 200, "application/json", "{\"Name\":" + json(company) + "}");
        } else if ("odata".equals(root) && path.size() == 1 && "Customer".equals(path.get(0))) {
            // Only the whole Customer set is served. A standard OData request for one entity by
            // key, such as Customer('C0001'), falls through to the 404 below. Writes to the set
            // (POST, PATCH, DELETE) are answered as reads, since the method is not checked here.
            query(exchange);
        } else {
            send(exchange, 404, "text/plain", "Not found: " + exchange.getRequestURI().getPath());
        }
    }

    // ---- SOAP ----

    private static String wsdl(String service) {
        String customer = "<xsd:element name=\"Customer\" type=\"tns:Customer\"/>";
        String[][] operations;
        String types = "";
        if ("Page/Customer".equals(service)) {
            types = "<xsd:complexType name=\"Customer\"><xsd:sequence>" + "<xsd:element name=\"No\" type=\"xsd:string\" minOccurs=\"0\"/>"
                + "<xsd:element name=\"Name\" type=\"xsd:string\" minOccurs=\"0\"/><xsd:element name=\"City\" type=\"xsd:string\" minOccurs=\"0\"/>"
                + "<xsd:element name=\"Balance\" type=\"xsd:decimal\" minOccurs=\"0\"/></xsd:sequence></xsd:complexType>";
            operations = new String[][] {{"Read", "<xsd:element name=\"No\" type=\"xsd:string\"/>", customer.replace("/>", " minOccurs=\"0\"/>")},
                {"ReadMultiple", "<xsd:element name=\"setSize\" type=\"xsd:int\"/>", customer.replace("/>", " minOccurs=\"0\" maxOccurs=\"unbounded\"/>")},
                {"Create", customer, customer}, {"Update", customer, customer}};
        } else if ("Codeunit/Calculator".equals(service)) {
            operations = new String[][] {{"Add", "<xsd:element name=\"a\" type=\"xsd:int\"/><xsd:element name=\"b\" type=\"xsd:int\"/>",
                "<xsd:element name=\"return_value\" type=\"xsd:int\"/>"}};
        } else {
            return null;
        }
        String name = service.substring(service.indexOf('/') + 1);
        StringBuilder elements = new StringBuilder(types);
        StringBuilder messages = new StringBuilder();
        StringBuilder portType = new StringBuilder();
        StringBuilder binding = new StringBuilder();
        for (String[] operation : operations) {
            for (int i = 0; i < 2; i++) {
                String element = operation[0] + (i == 0 ? "" : "_Result");
                elements.append("<xsd:element name=\"").append(element).append("\"><xsd:complexType><xsd:sequence>")
                    .append(operation[i + 1]).append("</xsd:sequence></xsd:complexType></xsd:element>");
                messages.append("<message name=\"").append(element).append("\"><part name=\"parameters\" element=\"tns:")
                    .append(element).append("\"/></message>");
            }
            portType.append("<operation name=\"").append(operation[0]).append("\"><input message=\"tns:").append(operation[0])
                .append("\"/><output message=\"tns:").append(operation[0]).append("_Result\"/></operation>");
            binding.append("<operation name=\"").append(operation[0]).append("\"><soap:operation soapAction=\"").append(namespace(service))
                .append(':').append(operation[0]).append("\" style=\"document\"/><input><soap:body use=\"literal\"/></input>")
                .append("<output><soap:body use=\"literal\"/></output></operation>");
        }
        return "<?xml version=\"1.0\" encoding=\"UTF-8\"?><definitions xmlns=\"http://schemas.xmlsoap.org/wsdl/\""
            + " xmlns:soap=\"http://schemas.xmlsoap.org/wsdl/soap/\" xmlns:xsd=\"http://www.w3.org/2001/XMLSchema\" xmlns:tns=\""
            + namespace(service) + "\" targetNamespace=\"" + namespace(service) + "\"><types><xsd:schema elementFormDefault=\"qualified\""
            + " targetNamespace=\"" + namespace(service) + "\">" + elements + "</xsd:schema></types>" + messages
            + "<portType name=\"" + name + "_Port\">" + portType + "</portType><binding name=\"" + name + "_Binding\" type=\"tns:" + name
            + "_Port\"><soap:binding style=\"document\" transport=\"http://schemas.xmlsoap.org/soap/http\"/>" + binding + "</binding>"
            + "<service name=\"" + name + "_Service\"><port name=\"" + name + "_Port\" binding=\"tns:" + name + "_Binding\">"
            + "<soap:address location=\"@ADDRESS@\"/></port></service></definitions>";
    }

    private static String namespace(String service) {
        return "urn:erp-standin/" + service.toLowerCase();
    }

    private void soap(HttpExchange exchange, String service, byte[] body) throws IOException {
        String response;
        try {
            DocumentBuilderFactory factory = DocumentBuilderFactory.newInstance();
            factory.setNamespaceAware(true);
            Element envelope = factory.newDocumentBuilder().parse(new ByteArrayInputStream(body)).getDocumentElement();
            Element request = firstChild(firstChild(envelope, "Body"), null);
            Map<String, Element> inputs = children(request);
            String operation = service + "/" + request.getLocalName();
            String result;
            synchronized (customers) {
                result = operation(operation, inputs);
            }
            response = "<" + request.getLocalName() + "_Result xmlns=\"" + namespace(service) + "\">" + result + "</" + request.getLocalName() + "_Result>";
        } catch (Exception e) {
            send(exchange, 500, "text/xml", "<soap:Envelope xmlns:soap=\"" + SOAP_ENV + "\"><soap:Body><soap:Fault><faultcode>soap:Client</faultcode>"
                + "<faultstring>" + escape(String.valueOf(e.getMessage())) + "</faultstring></soap:Fault></soap:Body></soap:Envelope>");
            return;
        }
        send(exchange, 200, "text/xml", "<soap:Envelope xmlns:soap=\"" + SOAP_ENV + "\"><soap:Body>" + response + "</soap:Body></soap:Envelope>");
    }

    private String operation(String operation, Map<String, Element> inputs) {
        switch (operation) {
            case "Codeunit/Calculator/Add":
                return "<return_value>" + (Integer.parseInt(text(inputs, "a")) + Integer.parseInt(text(inputs, "b"))) + "</return_value>";
            case "Page/Customer/Read":
                Map<String, String> record = customers.get(text(inputs, "No"));
                return record == null ? "" : customerXml(record);
            case "Page/Customer/ReadMultiple":
                int size = Integer.parseInt(text(inputs, "setSize"));
                StringBuilder all = new StringBuilder();
                customers.values().stream().limit(size > 0 ? size : Long.MAX_VALUE).forEach(r -> all.append(customerXml(r)));
                return all.toString();
            case "Page/Customer/Create":
            case "Page/Customer/Update":
                Map<String, String> fields = new LinkedHashMap<String, String>();
                children(inputs.get("Customer")).forEach((name, value) -> fields.put(name, value.getTextContent()));
                String no = fields.get("No");
                boolean create = operation.endsWith("Create");
                if (no == null || create == customers.containsKey(no)) {
                    throw new IllegalArgumentException(create ? "Customer " + no + " cannot be created: it exists or has no No"
                        : "Customer " + no + " does not exist");
                }
                if (!CUSTOMER_FIELDS.containsAll(fields.keySet())) {
                    throw new IllegalArgumentException("Unknown Customer field in " + fields.keySet());
                }
                if (fields.containsKey("Balance")) {
                    new BigDecimal(fields.get("Balance"));
                }
                customers.computeIfAbsent(no, n -> new LinkedHashMap<String, String>()).putAll(fields);
                return customerXml(customers.get(no));
            default:
                throw new IllegalArgumentException("Unknown operation " + operation);
        }
    }

    private static String customerXml(Map<String, String> record) {
        StringBuilder xml = new StringBuilder("<Customer>");
        record.forEach((name, value) -> xml.append('<').append(name).append('>').append(escape(value)).append("</").append(name).append('>'));
        return xml.append("</Customer>").toString();
    }

    private static String text(Map<String, Element> inputs, String name) {
        if (!inputs.containsKey(name)) {
            throw new IllegalArgumentException("Missing " + name);
        }
        return inputs.get(name).getTextContent().trim();
    }

    private static Element firstChild(Element parent, String localName) {
        for (Node node = parent.getFirstChild(); node != null; node = node.getNextSibling()) {
            if (node instanceof Element && (localName == null || localName.equals(node.getLocalName()))) {
                return (Element) node;
            }
        }
        throw new IllegalArgumentException("Missing " + (localName == null ? "request" : localName) + " element");
    }

    private static Map<String, Element> children(Element parent) {
        Map<String, Element> children = new LinkedHashMap<String, Element>();
        for (Node node = parent.getFirstChild(); node != null; node = node.getNextSibling()) {
            if (node instanceof Element) {
                children.put(node.getLocalName(), (Element) node);
            }
        }
        return children;
    }

    // ---- OData ----

    private static String metadata() {
        StringBuilder properties = new StringBuilder();
        for (String field : CUSTOMER_FIELDS) {
            properties.append("<Property Name=\"").append(field).append("\" Type=\"Edm.").append("Balance".equals(field) ? "Decimal" : "String").append("\"/>");
        }
        return "<?xml version=\"1.0\" encoding=\"UTF-8\"?><edmx:Edmx xmlns:edmx=\"http://docs.oasis-open.org/odata/ns/edmx\" Version=\"4.0\">"
            + "<edmx:DataServices><Schema xmlns=\"http://docs.oasis-open.org/odata/ns/edm\" Namespace=\"NAV\"><EntityType Name=\"Customer\">"
            + "<Key><PropertyRef Name=\"No\"/></Key>" + properties + "</EntityType><EntityContainer Name=\"NAV\">"
            + "<EntitySet Name=\"Customer\" EntityType=\"NAV.Customer\"/></EntityContainer></Schema></edmx:DataServices></edmx:Edmx>";
    }

    private void query(HttpExchange exchange) throws IOException {
        Map<String, String> options = new LinkedHashMap<String, String>();
        String raw = exchange.getRequestURI().getRawQuery();
        for (String option : raw == null ? new String[0] : raw.split("&")) {
            int equals = option.indexOf('=');
            options.put(URLDecoder.decode(option.substring(0, equals), StandardCharsets.UTF_8),
                URLDecoder.decode(option.substring(equals + 1), StandardCharsets.UTF_8));
        }
        List<Map<String, String>> rows;
        List<String> select = options.containsKey("$select") ? List.of(options.get("$select").split(",")) : CUSTOMER_FIELDS;
        try {
            select.forEach(field -> checked(field));
            synchronized (customers) {
                rows = new ArrayList<Map<String, String>>(customers.values());
            }
            // The $filter here knows only eq, ne, lt, gt, le and ge joined by and, or and
            // parentheses. OData also defines not, arithmetic operators and functions such as
            // contains and startswith, which this parser answers with a 400, because their leading
            // word is taken as an unknown Customer property.
            if (options.containsKey("$filter")) {
                List<String> tokens = new ArrayList<String>();
                Matcher matcher = FILTER_TOKEN.matcher(options.get("$filter"));
                while (matcher.find()) {
                    tokens.add(matcher.group(1));
                }
                Predicate<Map<String, String>> filter = or(tokens);
                if (!tokens.isEmpty()) {
                    throw new IllegalArgumentException("Unexpected '" + tokens.get(0) + "' in $filter");
                }
                rows.removeIf(filter.negate());
            }
            if (options.containsKey("$orderby")) {
                Comparator<Map<String, String>> order = null;
                for (String key : options.get("$orderby").split(",")) {
                    String[] parts = key.trim().split("\\s+");
                    Comparator<Map<String, String>> byKey = (a, b) -> compare(parts[0], a.get(checked(parts[0])), b.get(parts[0]));
                    byKey = parts.length > 1 && "desc".equals(parts[1]) ? byKey.reversed() : byKey;
                    order = order == null ? byKey : order.thenComparing(byKey);
                }
                rows.sort(order);
            }
        } catch (RuntimeException e) {
            send(exchange, 400, "application/json", "{\"error\":{\"message\":" + json(e.getMessage()) + "}}");
            return;
        }
        int count = rows.size();
        int skip = Math.min(count, Integer.parseInt(options.getOrDefault("$skip", "0")));
        int top = Integer.parseInt(options.getOrDefault("$top", String.valueOf(count)));
        StringBuilder json = new StringBuilder("{");
        if ("true".equals(options.get("$count"))) {
            json.append("\"@odata.count\":").append(count).append(',');
        }
        // JSON responses from a standard OData service carry an "@odata.context" annotation beside
        // "value". This stub writes none, and it never splits a result into pages with an
        // "@odata.nextLink".
        json.append("\"value\":[");
        for (Map<String, String> row : rows.subList(skip, Math.min(count, skip + top))) {
            json.append(json.charAt(json.length() - 1) == '[' ? "{" : ",{");
            for (String field : select) {
                String value = row.get(field);
                json.append(json.charAt(json.length() - 1) == '{' ? "" : ",").append(json(field)).append(':')
                    .append("Balance".equals(field) && value != null ? value : json(value));
            }
            json.append('}');
        }
        send(exchange, 200, "application/json", json.append("]}").toString());
    }

    private static Predicate<Map<String, String>> or(List<String> tokens) {
        Predicate<Map<String, String>> left = and(tokens);
        while (!tokens.isEmpty() && "or".equals(tokens.get(0))) {
            tokens.remove(0);
            left = left.or(and(tokens));
        }
        return left;
    }

    private static Predicate<Map<String, String>> and(List<String> tokens) {
        Predicate<Map<String, String>> left = comparison(tokens);
        while (!tokens.isEmpty() && "and".equals(tokens.get(0))) {
            tokens.remove(0);
            left = left.and(comparison(tokens));
        }
        return left;
    }

    private static Predicate<Map<String, String>> comparison(List<String> tokens) {
        if (tokens.size() < 3) {
            throw new IllegalArgumentException("$filter ends too early");
        }
        if ("(".equals(tokens.get(0))) {
            tokens.remove(0);
            Predicate<Map<String, String>> inner = or(tokens);
            if (tokens.isEmpty() || !")".equals(tokens.remove(0))) {
                throw new IllegalArgumentException("Missing ) in $filter");
            }
            return inner;
        }
        String field = checked(tokens.remove(0));
        String operator = tokens.remove(0);
        String literal = tokens.remove(0);
        String value = literal.startsWith("'") ? literal.substring(1, literal.length() - 1).replace("''", "'") : "null".equals(literal) ? null : literal;
        List<String> operators = List.of("eq", "ne", "lt", "gt", "le", "ge");
        if (!operators.contains(operator)) {
            throw new IllegalArgumentException("Unknown operator " + operator + " in $filter");
        }
        return row -> {
            int order = compare(field, row.get(field), value);
            return operator.equals("eq") ? order == 0 : operator.equals("ne") ? order != 0 : operator.equals("lt") ? order < 0
                : operator.equals("gt") ? order > 0 : operator.equals("le") ? order <= 0 : order >= 0;
        };
    }

    private static String checked(String field) {
        if (!CUSTOMER_FIELDS.contains(field)) {
            throw new IllegalArgumentException("Customer has no property " + field);
        }
        return field;
    }

    private static int compare(String field, String a, String b) {
        if (a == null || b == null) {
            return a == null ? (b == null ? 0 : -1) : 1;
        }
        return "Balance".equals(field) ? new BigDecimal(a).compareTo(new BigDecimal(b)) : a.compareTo(b);
    }

    // ---- plumbing ----

    private static String json(String text) {
        return text == null ? "null" : "\"" + text.replace("\\", "\\\\").replace("\"", "\\\"") + "\"";
    }

    private static String escape(String text) {
        return text.replace("&", "&amp;").replace("<", "&lt;").replace(">", "&gt;");
    }

    private static void send(HttpExchange exchange, int status, String contentType, String body) throws IOException {
        byte[] bytes = body.getBytes(StandardCharsets.UTF_8);
        exchange.getResponseHeaders().set("Content-Type", contentType + "; charset=utf-8");
        exchange.sendResponseHeaders(status, bytes.length == 0 ? -1 : bytes.length);
        try (OutputStream out = exchange.getResponseBody()) {
            out.write(bytes);
        }
    }
}
