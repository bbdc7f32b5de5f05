/*
 * Rewrites a project's pom.xml into a pom for the extension. It parses the pom from the project
 * base directory into a DOM, edits that tree in place through a series of private steps, and
 * writes the result as pom.xml in the extension directory. The steps share one static XPath
 * instance and the constant element names. Each step finds its target by XPath or by tag name, so
 * it acts on the first match in document order. The source pom on disk is only read.
 */
package org.mule.devkit.maven.extension;

import java.io.File;

import javax.xml.parsers.DocumentBuilder;
import javax.xml.parsers.DocumentBuilderFactory;
import javax.xml.transform.OutputKeys;
import javax.xml.transform.Transformer;
import javax.xml.transform.TransformerException;
import javax.xml.transform.TransformerFactory;
import javax.xml.transform.dom.DOMSource;
import javax.xml.transform.stream.StreamResult;
import javax.xml.xpath.XPath;
import javax.xml.xpath.XPathConstants;
import javax.xml.xpath.XPathExpressionException;
import javax.xml.xpath.XPathFactory;

import org.w3c.dom.Document;
import org.w3c.dom.Element;
import org.w3c.dom.Node;

public abstract class ExtensionPomGenerator {

    /**
     * One XPath instance is reused by every step. Expressions such as //plugins are absolute, so
     * they search the whole document whatever context node is passed.
     */
    private static XPath xpath = XPathFactory.newInstance().newXPath();
    private static String VERSION_NODE = "version";
    private static String ARTIFACT_ID_NODE = "artifactId";
    private static String GROUP_ID_NODE = "groupId";
    private static String PACKAGING_NODE = "packaging";
    private static String EXTENSION_PACKAGING = "mule-extension";

    /**
     * Reads projectBasedir/pom.xml and writes extensionDirectory/pom.xml, and formatCode decides
     * whether the formatter plugin is added. Export runs last because it serializes whatever the
     * earlier steps left in the tree.
     */
    public static void generate(File projectBasedir, File extensionDirectory, boolean formatCode) {
        try {
            DocumentBuilderFactory documentBuilderFactory = DocumentBuilderFactory.newInstance();
            // do not resolve external entities or DTDs while reading the pom
            documentBuilderFactory.setFeature("http://xml.org/sax/features/external-general-entities", false);
            documentBuilderFactory.setFeature("http://xml.org/sax/features/external-parameter-entities", false);
            documentBuilderFactory.setFeature("http://apache.org/xml/features/nonvalidating/load-external-dtd", false);
            documentBuilderFactory.setExpandEntityReferences(false);
            DocumentBuilder documentBuilder = documentBuilderFactory.newDocumentBuilder();
            // The pom is always read from the base directory itself, so a project without a
            // pom.xml there fails at this point.
            Document pom = documentBuilder.parse(projectBasedir.getPath().concat("/pom.xml"));
            updateParent(pom);
            updatePackaging(pom);
            clearPlugins(pom);
            if (formatCode) {
                addFormatter(pom);
            }
            clearProperties(pom);
            addDevkitShade(pom);
            export(extensionDirectory, pom);
        }
        catch (Exception e) {
            throw new RuntimeException("Something went wrong while generating the extension pom.xml file");

        }
    }

    /**
     * Sets the text of the first packaging element anywhere under the root. If the pom has no
     * packaging element, item(0) returns null and the call fails.
     */
    private static void updatePackaging(Document pom) throws XPathExpressionException {
        pom.getDocumentElement().getElementsByTagName(PACKAGING_NODE).item(0).setTextContent(EXTENSION_PACKAGING);
    }

    /**
     * Appends the shade dependency to the first project/dependencies element, creating that
     * element as the root's last child when the pom has none. Nothing checks for an existing
     * entry, so a pom that already lists the shade gets a second copy.
     */
    private static void addDevkitShade(Document pom) throws Exception {
        Node dependenciesNode = (Node) xpath.evaluate("//project/dependencies", pom.getDocumentElement(), XPathConstants.NODE);
        if (dependenciesNode == null) {
            dependenciesNode = pom.createElement("dependencies");
            pom.getDocumentElement().appendChild(dependenciesNode);
        }
        dependenciesNode.appendChild(getDevkitShade(pom));
    }

    /**
     * Builds a new dependency element with a fixed groupId, artifactId and version. It is only
     * created in the pom's document, and attaching it is left to the caller.
     */
    private static Node getDevkitShade(Document pom) {

        Element shade = pom.createElement("dependency");
        Element groupId = pom.createElement(GROUP_ID_NODE);
        groupId.setTextContent("org.mule.tools.devkit");
        shade.appendChild(groupId);

        Element artifact = pom.createElement(ARTIFACT_ID_NODE);
        artifact.setTextContent("mule-devkit-shade");
        shade.appendChild(artifact);

        Element version = pom.createElement(VERSION_NODE);
        version.setTextContent("4.0.0-SNAPSHOT");
        shade.appendChild(version);

        return shade;
    }

    private static void clearPlugins(Document pom) throws XPathExpressionException {
        //remove devkit plugin
        Node devkitMavenPlugin = (Node) xpath.evaluate("//plugins/plugin/artifactId[text()=\"mule-devkit-maven-plugin\"]", pom.getDocumentElement(), XPathConstants.NODE);
        if (devkitMavenPlugin != null) {
            // The XPath match is the artifactId element, so its parent is the plugin and its
            // grandparent is the plugins list. Only the first matching plugin in document order is
            // removed.
            devkitMavenPlugin.getParentNode().getParentNode().removeChild(devkitMavenPlugin.getParentNode());
        }
    }

    /**
     * Leaves the pom unchanged when a formatter-maven-plugin entry already exists under any
     * plugins element.
     */
    private static void addFormatter(Document pom) throws XPathExpressionException {
        //add formatter plugin
        if (xpath.evaluate("//plugins/plugin/artifactId[text()=\"formatter-maven-plugin\"]", pom.getDocumentElement(), XPathConstants.NODE) != null)
            return;
        Element formatter = pom.createElement("plugin");

        Element gid = pom.createElement(GROUP_ID_NODE);
        gid.setTextContent("net.revelc.code.formatter");
        formatter.appendChild(gid);

        Element aid = pom.createElement(ARTIFACT_ID_NODE);
        aid.setTextContent("formatter-maven-plugin");
        formatter.appendChild(aid);

        Element ver = pom.createElement(VERSION_NODE);
        ver.setTextContent("2.7.1");
        formatter.appendChild(ver);

        // The execution binds the format goal to the clean phase, so running clean on the
        // generated pom formats the sources.
        Element es = pom.createElement("executions");
        Element e = pom.createElement("execution");

        Element phase = pom.createElement("phase");
        phase.setTextContent("clean");
        Element goals = pom.createElement("goals");
        Element goal = pom.createElement("goal");
        goal.setTextContent("format");
        goals.appendChild(goal);
        e.appendChild(goals);
        e.appendChild(phase);
        es.appendChild(e);
        formatter.appendChild(es);

        // The plugin goes into whichever plugins element comes first in document order. A pom with
        // no plugins element gets no formatter.
        Node plugins = (Node) xpath.evaluate("//plugins", pom.getDocumentElement(), XPathConstants.NODE);
        if (plugins != null)
            plugins.appendChild(formatter);

    }

    /**
     * Drops the first jdk.version property and the first devkit.studio.package.skip property when
     * present; absent ones are skipped.
     */
    private static void clearProperties(Document pom) throws Exception {
        Node jdkVersion = (Node) xpath.evaluate("//properties/jdk.version", pom.getDocumentElement(), XPathConstants.NODE);

        if (jdkVersion != null) {
            Node parentNode = jdkVersion.getParentNode();
            parentNode.removeChild(jdkVersion);
        }

        Node skipNode = (Node) xpath.evaluate("//properties/devkit.studio.package.skip", pom.getDocumentElement(), XPathConstants.NODE);
        if (skipNode != null)
            skipNode.getParentNode().removeChild(skipNode);
    }

    /**
     * Points the parent at a fixed groupId, artifactId and version. Each XPath is absolute, so it
     * edits the first matching child in the document. If the parent or any of these three children
     * is missing, the call fails and generate reports it.
     */
    private static void updateParent(Document pom) throws XPathExpressionException {
        Node parentNode = pom.getDocumentElement().getElementsByTagName("parent").item(0);
        ((Node) xpath.evaluate("//parent/groupId", parentNode, XPathConstants.NODE)).setTextContent("org.mule.extensions");
        ((Node) xpath.evaluate("//parent/artifactId", parentNode, XPathConstants.NODE)).setTextContent("mule-modules-parent");
        ((Node) xpath.evaluate("//parent/version", parentNode, XPathConstants.NODE)).setTextContent("1.1.0");
    }

    /**
     * Overwrites extensionDirectory/pom.xml, indenting nested elements by four spaces. The
     * directory must already exist for the file to be opened.
     */
    private static void export(File extensionDirectory, final Document pom) throws TransformerException {
        Transformer transformer = TransformerFactory.newInstance().newTransformer();
        transformer.setOutputProperty(OutputKeys.INDENT, "yes");
        transformer.setOutputProperty("{http://xml.apache.org/xslt}indent-amount", "4");

        transformer.transform(new DOMSource(pom), new StreamResult(new File(extensionDirectory, "pom.xml")));
    }

}
