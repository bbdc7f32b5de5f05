package org.mule.devkit.wsdl.parser;

import javax.wsdl.factory.WSDLFactory;

import org.mule.devkit.wsdl.Definition;

/**
 * Reads a WSDL from a file path or a URL, with its imports.
 */
public class WSDLReader {

    public Definition getFromWsdl(String fileOrUrl) throws Exception {
        javax.wsdl.xml.WSDLReader reader = WSDLFactory.newInstance().newWSDLReader();
        reader.setFeature("javax.wsdl.verbose", false);
        return new Definition(reader.readWSDL(fileOrUrl));
    }
}
