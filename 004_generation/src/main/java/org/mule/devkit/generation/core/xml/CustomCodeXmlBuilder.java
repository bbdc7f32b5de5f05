/*
 * Writes an XML skeleton of the connector model to doc/custom-code.xml. The root element is named
 * after the model and holds one child per API interface. Each interface holds one child per
 * operation, with an empty description and, when the operation has parameters, a parameters
 * element that lists each parameter with its type. The root also gets a connection-manager element
 * with four empty children and its own empty description. These element paths are the ones
 * DocumentationEnricher queries when it reads descriptions back.
 */
package org.mule.devkit.generation.core.xml;

import java.io.File;
import java.util.List;

import javax.xml.parsers.DocumentBuilder;
import javax.xml.parsers.DocumentBuilderFactory;
import javax.xml.parsers.ParserConfigurationException;
import javax.xml.transform.Transformer;
import javax.xml.transform.TransformerException;
import javax.xml.transform.TransformerFactory;
import javax.xml.transform.dom.DOMSource;
import javax.xml.transform.stream.StreamResult;

import org.mule.devkit.generation.core.domain.ApiInterface;
import org.mule.devkit.generation.core.domain.ConnectorModel;
import org.mule.devkit.generation.core.domain.Operation;
import org.mule.devkit.generation.core.domain.Parameter;
import org.w3c.dom.Document;
import org.w3c.dom.Element;

public class CustomCodeXmlBuilder {

    public static final String DESCRIPTION = "description";

    public static void toXML(String connectorOutputDir, ConnectorModel model, boolean override) {

        try {

            // The relative path is resolved against the process's working directory.
            File file = new File("doc/custom-code.xml");

            // Without override, an existing file is left as it is and nothing is built or written.
            if (!override && file.exists()) return;


            DocumentBuilderFactory docFactory = DocumentBuilderFactory.newInstance();
            DocumentBuilder docBuilder = docFactory.newDocumentBuilder();

            // root elements
            Document doc = docBuilder.newDocument();
            // Model, interface, operation and parameter names become element names directly, so
            // each must be a valid XML name; otherwise createElement throws a DOMException, which
            // is unchecked and not caught here.
            Element rootElement = doc.createElement(model.getName());

            doc.appendChild(rootElement);

            for (ApiInterface oi : model.getApiInterfaces()) {
                Element invoker = doc.createElement(oi.getName());
                rootElement.appendChild(invoker);

                addProcessors(doc, invoker, oi.getOperations());
            }

            // These are appended after every interface element, so they follow the interfaces in
            // document order.
            addConnectionManager(doc, rootElement);

            addDescription(doc, rootElement);

            // write the content into xml file
            TransformerFactory transformerFactory = TransformerFactory.newInstance();
            // A transformer created without a stylesheet copies the DOM to the file unchanged, and
            // no indentation is requested.
            Transformer transformer = transformerFactory.newTransformer();
            DOMSource source = new DOMSource(doc);


            StreamResult result = new StreamResult(file);

            transformer.transform(source, result);


            System.out.println("File saved!");

        } catch (ParserConfigurationException pce) {
            pce.printStackTrace();
        } catch (TransformerException tfe) {
            tfe.printStackTrace();
        }
    }

    private static void addConnectionManager(Document doc, Element node) {
        Element cm = doc.createElement("connection-manager");
        node.appendChild(cm);
        Element child = doc.createElement("connect");
        cm.appendChild(child);
        Element child2 = doc.createElement("disconnect");
        cm.appendChild(child2);
        Element child3 = doc.createElement("connectionId");
        cm.appendChild(child3);
        Element child4 = doc.createElement("isConnected");
        cm.appendChild(child4);
    }

    private static void addProcessors(Document doc, Element invoker, List<Operation> operations) {
        for (Operation method : operations) {
            Element operation = doc.createElement(method.getName());
            invoker.appendChild(operation);

            addDescription(doc, operation);

            // An operation with no parameters gets no parameters element at all.
            if (method.hasParams()) {
                addParams(doc, operation, method.getParams());
            }
        }
    }

    private static void addParams(Document doc, Element operation, List<Parameter> params) {
        Element parameters = doc.createElement("parameters");
        operation.appendChild(parameters);
        for (Parameter parameter : params) {
            Element param = doc.createElement(parameter.getName());
            parameters.appendChild(param);
            addDescription(doc, param);
            // Holds the class's fully qualified name, for example java.lang.String; for an array
            // type Class.getName gives the JVM form, such as [Ljava.lang.String;.
            param.setAttribute("type", parameter.getClazz().getName());
        }
    }

    private static void addDescription(Document doc, Element node) {
        Element child = doc.createElement(DESCRIPTION);
        node.appendChild(child);

    }
}
