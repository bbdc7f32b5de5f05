/*
 * Wraps one SOAP service of the ERP. The constructor downloads the WSDL once, lets CXF's dynamic
 * client factory generate the binding classes, and keeps the binding's operations by name along
 * with the JAXB context of those classes; the CXF client itself is then destroyed. invoke uses
 * only that context and the shared HTTP client. It marshals the request into a hand-built SOAP 1.1
 * envelope, posts it, and unmarshals the first element of the answer's Body into the operation's
 * output class.
 */
package org.mule.modules.dynamicsnav.soap;

import java.io.StringWriter;
import java.nio.charset.StandardCharsets;
import java.nio.file.Files;
import java.nio.file.Path;
import java.util.ArrayList;
import java.util.List;
import java.util.Map;
import java.util.TreeMap;
import javax.xml.bind.JAXBContext;
import javax.xml.bind.Marshaller;
import org.apache.cxf.endpoint.Client;
import org.apache.cxf.jaxb.JAXBDataBinding;
import org.apache.cxf.jaxws.endpoint.dynamic.JaxWsDynamicClientFactory;
import org.apache.cxf.service.model.BindingOperationInfo;
import org.apache.http.client.methods.HttpGet;
import org.apache.http.client.methods.HttpPost;
import org.apache.http.entity.ContentType;
import org.apache.http.entity.StringEntity;
import org.apache.http.impl.client.CloseableHttpClient;
import org.mule.modules.dynamicsnav.exception.DynamicsNavException;
import org.mule.modules.dynamicsnav.utils.DynamicsNavUtils;
import org.w3c.dom.Element;
import org.w3c.dom.Node;

/**
 * Client of one SOAP service (document/literal). The service's WSDL, read with the connection's
 * HTTP client, is bound to Java classes at run time (request and response wrapper per operation);
 * calls are sent through the same HTTP client, so they carry its sign-in.
 */
public class DynamicsNavSoapClient {

    private static final String SOAP_ENVELOPE = "http://schemas.xmlsoap.org/soap/envelope/";

    private final CloseableHttpClient httpClient;
    private final String address;
    /**
     * Keyed by local name; because this is a TreeMap, getOperationsNames lists the names
     * alphabetically, and a repeated local name keeps only the last operation put.
     */
    private final Map<String, BindingOperationInfo> operations = new TreeMap<String, BindingOperationInfo>();
    private final JAXBContext context;

    public DynamicsNavSoapClient(CloseableHttpClient httpClient, String address) {
        this.httpClient = httpClient;
        this.address = address;
        try {
            // The factory takes a URI, so the WSDL fetched through httpClient is written to a
            // temporary file first; the finally block deletes the file whether or not parsing
            // succeeds.
            Path wsdl = Files.createTempFile("erp-service", ".wsdl");
            try {
                Files.writeString(wsdl, DynamicsNavUtils.execute(httpClient, new HttpGet(address + "?wsdl")));
                Client client = JaxWsDynamicClientFactory.newInstance().createClient(wsdl.toUri().toString());
                for (BindingOperationInfo operation : client.getEndpoint().getEndpointInfo().getBinding().getOperations()) {
                    operations.put(operation.getName().getLocalPart(), operation);
                }
                context = ((JAXBDataBinding) client.getEndpoint().getService().getDataBinding()).getContext();
                client.destroy();
            } finally {
                Files.deleteIfExists(wsdl);
            }
        } catch (DynamicsNavException e) {
            // A DynamicsNavException, such as an error status raised by execute, passes through
            // unchanged; any other exception is wrapped with the address.
            throw e;
        } catch (Exception e) {
            throw new DynamicsNavException("Could not read the service at " + address + ": " + e.getMessage(), e);
        }
    }

    public List<String> getOperationsNames() {
        return new ArrayList<String>(operations.keySet());
    }

    public Class getOperationInputType(String operation) {
        // Part 0 of the input message is the request wrapper class generated for the operation; an
        // unknown name throws from operation before this is read.
        return operation(operation).getOperationInfo().getInput().getMessagePartByIndex(0).getTypeClass();
    }

    public Class getOperationOutputType(String operation) {
        return operation(operation).getOperationInfo().getOutput().getMessagePartByIndex(0).getTypeClass();
    }

    /**
     * Sends the request wrapper of the operation and returns the response wrapper; a SOAP fault
     * throws DynamicsNavException with its text.
     */
    public Object invoke(String operation, Object request) throws Exception {
        // Called only for its check, so an unknown operation fails before anything is sent.
        operation(operation);
        StringWriter body = new StringWriter();
        Marshaller marshaller = context.createMarshaller();
        // Fragment mode leaves out the XML declaration, which could not appear inside the envelope
        // built below.
        marshaller.setProperty(Marshaller.JAXB_FRAGMENT, true);
        marshaller.marshal(request, body);
        HttpPost post = new HttpPost(address);
        post.setHeader("SOAPAction", "\"" + operation + "\"");
        post.setEntity(new StringEntity("<soap:Envelope xmlns:soap=\"" + SOAP_ENVELOPE + "\"><soap:Body>" + body + "</soap:Body></soap:Envelope>",
            ContentType.create("text/xml", StandardCharsets.UTF_8)));
        // execute hands back the body of a 500 answer that contains a Fault, so faults are
        // recognised here rather than thrown as HTTP errors.
        Element envelope = DynamicsNavUtils.parseXml(DynamicsNavUtils.execute(httpClient, post)).getDocumentElement();
        // Body is found by namespace, and firstElement skips any whitespace text that precedes the
        // payload element.
        Element response = firstElement(envelope.getElementsByTagNameNS(SOAP_ENVELOPE, "Body").item(0));
        if ("Fault".equals(response.getLocalName())) {
            throw new DynamicsNavException(operation + " failed: " + response.getElementsByTagName("faultstring").item(0).getTextContent());
        }
        // The element is unmarshalled as the operation's output wrapper class whatever its tag
        // name, and the JAXBElement is unwrapped to that object.
        return context.createUnmarshaller().unmarshal(response, getOperationOutputType(operation)).getValue();
    }

    private BindingOperationInfo operation(String operation) {
        BindingOperationInfo info = operations.get(operation);
        if (info == null) {
            throw new DynamicsNavException("The service at " + address + " has no operation " + operation + "; it has " + operations.keySet());
        }
        return info;
    }

    private static Element firstElement(Node parent) {
        // A null parent, which occurs when the answer has no Body, ends the loop at once and
        // reaches the same exception as an empty Body.
        for (Node node = parent == null ? null : parent.getFirstChild(); node != null; node = node.getNextSibling()) {
            if (node instanceof Element) {
                return (Element) node;
            }
        }
        throw new DynamicsNavException("The SOAP answer has no body");
    }
}
