package org.mule.devkit.generation.core.xml;

import java.io.File;
import java.io.IOException;

import javax.xml.parsers.DocumentBuilderFactory;
import javax.xml.parsers.ParserConfigurationException;
import javax.xml.xpath.XPathConstants;
import javax.xml.xpath.XPathExpressionException;
import javax.xml.xpath.XPathFactory;

import org.w3c.dom.Document;
import org.w3c.dom.Node;
import org.xml.sax.SAXException;

/**
 * Reads the custom code document (by default doc/custom-code.xml, against the working
 * directory). A missing document is no error: every lookup then finds nothing.
 */
public class CustomCodeLoader {

    private String filename = "doc/custom-code.xml";
    private Document document;

    public void setFilename(String filename) {
        this.filename = filename;
    }

    public void initialize() throws ParserConfigurationException, SAXException, IOException {
        File file = new File(filename);
        document = file.exists() ? DocumentBuilderFactory.newInstance().newDocumentBuilder().parse(file) : null;
    }

    /**
     * The text of the first node the expression selects, or null.
     */
    public String getValue(String xpath) throws CodeLoadException {
        if (document == null) {
            return null;
        }
        try {
            Node node = (Node) XPathFactory.newInstance().newXPath().evaluate(xpath, document, XPathConstants.NODE);
            return node == null ? null : node.getTextContent();
        } catch (XPathExpressionException e) {
            throw new CodeLoadException(e);
        }
    }
}
