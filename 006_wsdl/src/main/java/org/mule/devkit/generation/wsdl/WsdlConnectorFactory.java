/*
 * Supplies the parts of a WSDL-driven connector generation run: a model initializer, a model
 * transformer, the enrichers and an API interface serializer, all built from one parsed WSDL
 * Definition. Every constructor parses the WSDL file at once and turns any parser failure into a
 * RuntimeException carrying only the failure message. The transformer and the ConnectorModel are
 * created on first request and reused afterwards, so the enrichers from getEnrichers share the
 * model that getModel returns. The shorter constructors fill in defaults for map generation and
 * expansion level.
 */
package org.mule.devkit.generation.wsdl;

import java.io.File;
import java.util.ArrayList;
import java.util.List;
import java.util.logging.Logger;

import org.mule.devkit.generation.core.ApiInterfaceSerializer;
import org.mule.devkit.generation.core.EnricherVisitor;
import org.mule.devkit.generation.core.GeneratorFactory;
import org.mule.devkit.generation.core.ModelInitializer;
import org.mule.devkit.generation.core.ModelTransformer;
import org.mule.devkit.generation.core.domain.ConnectorModel;
import org.mule.devkit.wsdl.Definition;
import org.mule.devkit.wsdl.parser.WSDLReader;

public class WsdlConnectorFactory implements GeneratorFactory {

    private final WSDLReader parser = new WSDLReader();
    /**
     * Filled by every constructor and handed to the initializer, the transformer and the
     * connection-manager enricher.
     */
    protected Definition def = null;
    private static final Logger logger = Logger.getLogger(WsdlConnectorFactory.class.getName());
    protected String wsdlFile;
    private String connectorName;
    protected String connectorPackage;
    protected File source;
    /**
     * generateMaps and expandLvl are used only to build the API interface serializer.
     */
    private boolean generateMaps;
    private Integer expandLvl;
    private WsdlTransformer transformer;
    private ConnectorModel model;
    private AuthenticationType authenticationType;
    private String namespace;

    public WsdlConnectorFactory(String wsdlFile, String connectorName, String connectorPackage, String namespace, File source, boolean generateMaps, Integer expandLvl, AuthenticationType type) {
        this.namespace = namespace;
        this.connectorName = connectorName;
        this.connectorPackage = connectorPackage;
        this.source = source;
        this.generateMaps = generateMaps;
        this.expandLvl = expandLvl;
        this.wsdlFile = wsdlFile;
        this.authenticationType = type;
        try {
            def = parser.getFromWsdl(wsdlFile);
        } catch (Exception e) {
            throw new RuntimeException("Unable to load wsdl file:" + e.getMessage() );
        }
    }

    /**
     * Defaults: generateMaps false, expandLvl 1.
     */
    public WsdlConnectorFactory(String wsdlFile, String connectorName, String connectorPackage, String namespace, File source, AuthenticationType type) {
        this.connectorName = connectorName;
        this.connectorPackage = connectorPackage;
        this.source = source;
        this.generateMaps = false;
        this.expandLvl = 1;
        this.wsdlFile = wsdlFile;
        this.authenticationType = type;
        this.namespace = namespace;
        try {
            logger.info("WSDL File:" + wsdlFile);
            def = parser.getFromWsdl(wsdlFile);
        } catch (Exception e) {
            throw new RuntimeException("Unable to load wsdl file:" + e.getMessage());
        }
    }

    /**
     * Source and namespace stay null.
     */
    public WsdlConnectorFactory(String wsdlFile, String connectorName, String connectorPackage, Class<?> classInvoker, boolean generateMaps, Integer expandLvl, AuthenticationType type) {
        this.connectorName = connectorName;
        this.connectorPackage = connectorPackage;
        this.generateMaps = generateMaps;
        this.expandLvl = expandLvl;
        this.wsdlFile=wsdlFile;
        this.authenticationType = type;
        try {
            def = parser.getFromWsdl(wsdlFile);
        } catch (Exception e) {
            throw new RuntimeException("Unable to load wsdl file:" + e.getMessage());
        }
    }

    /**
     * Unlike the source-taking short constructor, this one defaults generateMaps to true.
     * expandLvl is 1, and source and namespace stay null.
     */
    public WsdlConnectorFactory(String wsdlFile, String connectorName, String connectorPackage, Class<?> classInvoker, AuthenticationType type) {
        this.connectorName = connectorName;
        this.connectorPackage = connectorPackage;
        this.generateMaps = true;
        this.expandLvl = 1;
        this.wsdlFile=wsdlFile;
        this.authenticationType = type;
        try {
            def = parser.getFromWsdl(wsdlFile);
        } catch (Exception e) {
            throw new RuntimeException("Unable to load wsdl file:" + e.getMessage());
        }
    }


    @Override
    public ModelInitializer getModelInitializer() {
        logger.info("Requesting initializer");
        // A new initializer is built on each call; with the class-based constructors, namespace is
        // null here.
        return new WsdlModelInitializer(connectorName, namespace, def);
    }


    @Override
    public ModelTransformer getModelTransformer() {
        logger.info("Requesting Transformer");
        // Created on first request and then reused, so later calls return the same transformer;
        // with the class-based constructors, source is null.
        if (transformer == null) {
            transformer = new WsdlTransformer(def, source, connectorPackage);
        }

        return transformer;
    }

    @Override
    public List<EnricherVisitor> getEnrichers() {
        logger.info("Requesting enrichers");
        List<EnricherVisitor> enrichers = new ArrayList<EnricherVisitor>();
        // Both enrichers get the instance from getModel and so see the same ConnectorModel; new
        // enricher objects are made on every call, the payload enricher first.
        enrichers.add(new DefaultPayloadWsdlEnricher(getModel()));
        enrichers.add(new WsdlCMEnricherVisitor(def,wsdlFile,getModel(),authenticationType));
        return enrichers;
    }

    @Override
    public ApiInterfaceSerializer getApiInterfaceSerializer() {
        logger.info("Requesting ApiSerializer");
        // A new serializer is built on each call, with the map flag and expansion level set in the
        // constructor.
        return new WsdlApiInterfaceSerializer(generateMaps, expandLvl);
    }

    @Override
    public ConnectorModel getModel() {
        logger.info("Requesting model");
        // Created once and returned on every later call, so every caller shares one model.
        if (this.model == null) {
            model = new ConnectorModel();
        }
        return model;
    }
}
