/*
 * Builds the Java source of a Mule connector with the DevKit code model. build() gets the model
 * from the factory's initializer, adds the transformer's API interfaces, copies the properties and
 * loads javadoc into the model. It then creates the "<Name>Connector" class, adds processors
 * through the factory's ApiInterfaceSerializer and adds the configurable fields. Enricher visitors
 * run in pre or post order, and the sources are written and their javadoc formatted.
 * generateConnector takes a ready model instead, adds the fields before the processors, and sends
 * only its registered enrichers to the post-order exhibitor. The helpers share the codeModel,
 * generatedConnectorClass and connectorModel fields, so they can only run once the class exists.
 */
package org.mule.devkit.generation.core;

import java.io.File;
import java.io.IOException;
import java.util.ArrayList;
import java.util.HashMap;
import java.util.List;
import java.util.Map;
import java.util.Properties;
import java.util.logging.Logger;

import javax.xml.parsers.ParserConfigurationException;

import org.mule.api.annotations.Configurable;
import org.mule.api.annotations.Connector;
import org.mule.api.annotations.InvalidateConnectionOn;
import org.mule.api.annotations.Processor;
import org.mule.api.annotations.param.Default;
import org.mule.api.annotations.param.Optional;
import org.mule.devkit.generation.core.domain.ApiInterface;
import org.mule.devkit.generation.core.domain.ConnectorModel;
import org.mule.devkit.generation.core.domain.Field;
import org.mule.devkit.generation.core.domain.Operation;
import org.mule.devkit.generation.core.util.FieldUtils;
import org.mule.devkit.generation.core.xml.CodeLoadException;
import org.mule.devkit.generation.core.xml.CustomCodeLoader;
import org.mule.devkit.generation.doc.DocumentationEnricher;
import org.mule.devkit.generation.doc.JavadocFormatter;
import org.mule.devkit.model.code.ClassAlreadyExistsException;
import org.mule.devkit.model.code.CodeModel;
import org.mule.devkit.model.code.GeneratedAnnotationUse;
import org.mule.devkit.model.code.GeneratedClass;
import org.mule.devkit.model.code.GeneratedField;
import org.mule.devkit.model.code.GeneratedMethod;
import org.mule.devkit.model.code.GeneratedPackage;
import org.mule.devkit.model.code.writer.FileCodeWriter;
import org.xml.sax.SAXException;

/**
 * Concrete Serializer for Mule Connectors.
 * <p/>
 */
public class ConnectorSerializer {

    private static final Logger logger = Logger.getLogger(ConnectorSerializer.class.getName());

    private Properties connectorProperties;
    private String name;
    private Class<?> connectorClass;
    private List<String> exceptionList;
    private String className;
    private CustomCodeLoader codeLoader;
    private GeneratedPackage pkg;
    private String connectorOutputDir;
    private String connectorPackage;
    /**
     * Set only by withTransformer; build() reads the factory's transformer into a local variable
     * and leaves this field as it was.
     */
    private ModelTransformer transformer;
    protected CodeModel codeModel;
    protected ConnectorModel connectorModel;
    protected GeneratedClass generatedConnectorClass;
    /**
     * Stays null until withEnricher or withEnrichers is called; these visitors run after the
     * factory's own enrichers.
     */
    private List<EnricherVisitor> enrichers;
    private GeneratorFactory factory;

    public void setConnectorModel(ConnectorModel connectorModel) {
        this.connectorModel = connectorModel;
    }

    public GeneratedClass getGeneratedConnectorClass() {
        return this.generatedConnectorClass;
    }

    public ConnectorModel getConnectorModel() {
        return connectorModel;
    }

    public Class<?> getConnectorClass() {
        return this.connectorClass;
    }

    public String getConnectorName() {
        return name;
    }

    public ModelTransformer getTransformer() {
        return transformer;
    }

    /**
     * Generates the appropriated code for a Mule Connector from a ConnectorModel
     * built by the configured {@link GeneratorFactory}.
     */

    public void build() {

        // The model the factory's initializer returns replaces any model set earlier through
        // setConnectorModel or withConnectorModel.
        connectorModel = factory.getModelInitializer().initialize(factory.getModel());

        ModelTransformer transformer = factory.getModelTransformer();
        // Every API interface the transformer yields is appended before the properties and javadoc
        // are loaded, so later steps see all of them.
        for (ApiInterface apiInterface : transformer.getApiInterfaces()) {
            connectorModel.addApiInterface(apiInterface);
        }

        // Copies connectorProperties into the model; withProperties must have been called before,
        // because HashMap cannot be built from null.
        addProperties();
        logger.info("Loading javadoc comments.");
        DocumentationEnricher enricher = new DocumentationEnricher();
        try {
            // Loads javadoc into the model before any code is created, so the operation summaries
            // and field descriptions used below are already filled in.
            enricher.enrich(connectorModel);
        } catch (CodeLoadException e) {
        }

        codeModel = null;

        codeLoader = new CustomCodeLoader();
        try {
            codeLoader.initialize();
        } catch (ParserConfigurationException e1) {
        } catch (SAXException e1) {
        } catch (IOException e1) {
        }

        try {
            File outputDir = new File(connectorOutputDir);
            // A folder that already exists is reused; creation is attempted only when it is
            // missing, and a failure aborts the build.
            if (!outputDir.exists() && !outputDir.mkdirs()) {
                throw new RuntimeException("Unable to create folder: " + outputDir.getPath());
            }
            codeModel = new CodeModel(new FileCodeWriter(outputDir));
            pkg = codeModel._package(connectorPackage);
            // The class name is the model name plus "Connector", for example "Bar" gives
            // "BarConnector", and the same name builds the formatted file path in the finally
            // block.
            generatedConnectorClass = pkg._class(connectorModel.getModifiers(), connectorModel.getName() + "Connector");
            addConnectorAnnotation();

            // Processors first, so that a config class they create can take the configurable fields.
            addProcessors();
            addGeneralConfigurationFields();

            // The factory's enrichers run first and the registered ones after them, with the same
            // two exhibitors for both passes.
            List<EnricherVisitor> visitors = factory.getEnrichers();
            PostOrderExhibitor postOrder = new PostOrderExhibitor();
            PreOrderExhibitor preOrder = new PreOrderExhibitor();

            postOrder.setConnector(generatedConnectorClass);
            enrichConnector(visitors, postOrder, preOrder);
            visitors = enrichers;
            if (enrichers != null) {
                enrichConnector(visitors, postOrder, preOrder);
            }
        } catch (Exception ex) {
            logger.warning(this.className);
            ex.printStackTrace();

        } finally {
            try {
                // Writes every generated class through the FileCodeWriter, then reformats the
                // connector file, for example /out/org/foo/BarConnector.java for output /out,
                // package org.foo and name Bar.
                codeModel.build();
                JavadocFormatter.formatFile(new File(connectorOutputDir + "/" + connectorPackage.replace(".", "/") + "/" + connectorModel.getName() + "Connector.java"));
            } catch (IOException e) {
                logger.warning(e.getMessage());
            }
        }

    }

    /**
     * Applies each visitor (enricher) on the visitors list: if the visitor demands a
     * post order visit, it is accepted by the PostOrderExhibitor, otherwise by the
     * PreOrderExhibitor.
     *
     * @param visitors Enrichers to apply
     * @param postOrder PostOrderExhibitor defining a post traversing order
     * @param preOrder PreOrderExhibitor defining a pre traversing order
     */
    protected void enrichConnector(List<EnricherVisitor> visitors, PostOrderExhibitor postOrder,
                                   PreOrderExhibitor preOrder) {
        // Visitors keep their list order, and each one goes to exactly one exhibitor, chosen by
        // its isPostOrder() flag.
        for (EnricherVisitor visitor : visitors) {
            if (visitor.isPostOrder()) {
                postOrder.accept(visitor);
            } else {
                preOrder.accept(visitor);
            }
        }
    }

    /**
     * Generates the connector class for the given model in the given package.
     *
     * @param connectorOutputDir  The output directory.
     * @param connectorPackage    The connector package.
     * @param model               The connector model.
     * @param addUnmapper         Not used.
     * @param expandLvl           Not used.
     */
    public void generateConnector(String connectorOutputDir, String connectorPackage, ConnectorModel model, boolean addUnmapper, Integer expandLvl) {
        connectorModel = model;

        codeLoader = new CustomCodeLoader();
        this.connectorOutputDir = connectorOutputDir;
        try {
            codeLoader.initialize();
        } catch (ParserConfigurationException e1) {
            e1.printStackTrace();
        } catch (SAXException e1) {
            e1.printStackTrace();
        } catch (IOException e1) {
            e1.printStackTrace();
        }

        try {
            File outputDir = new File(this.connectorOutputDir);

            if (!outputDir.exists() && !outputDir.mkdirs()) {
                throw new RuntimeException("Unable to create folder: " + outputDir.getPath());
            }
            codeModel = new CodeModel(new FileCodeWriter(outputDir));
            pkg = codeModel._package(connectorPackage);

            generatedConnectorClass = pkg._class(connectorModel.getModifiers(), connectorModel.getName() + "Connector");
            addConnectorAnnotation();

            // Fields come before processors here, so the config class lookup in
            // addGeneralConfigurationFields runs before the API serializer has made any class.
            addGeneralConfigurationFields();
            addProcessors();


            PostOrderExhibitor classModel = new PostOrderExhibitor();
            classModel.setConnector(generatedConnectorClass);
            // Only the registered enrichers run here, and all of them go through the post-order
            // exhibitor whatever their isPostOrder() returns.
            if (enrichers != null) {
                for (EnricherVisitor visitor : enrichers) {
                    classModel.accept(visitor);
                }
            }
        } catch (Exception ex) {
            logger.warning(this.className);
            logger.warning(ex.getMessage());

        } finally {
            try {
                codeModel.build();
                JavadocFormatter.formatFile(new File(connectorOutputDir + "/" + connectorPackage.replace(".", "/") + "/" + model.getName() + "Connector.java"));
            } catch (IOException e) {
                logger.warning(e.getMessage());
            }
        }

    }

    protected void addConnectorAnnotation() {
        GeneratedAnnotationUse connectorAnnotation = generatedConnectorClass.annotate(codeModel.ref(Connector.class));
        // The annotation's name is the uncamelled model name; the model properties are added as
        // further annotation parameters below.
        connectorAnnotation.param("name", FieldUtils.uncamel(connectorModel.getName()));

        if (connectorModel.getProperties() != null) {
            // Each property key becomes an annotation parameter name with its string value, so the
            // keys must match @Connector attributes.
            for (Map.Entry<String, String> entry : connectorModel.getProperties().entrySet()) {
                connectorAnnotation.param(entry.getKey(), entry.getValue());
            }
        } else {
            logger.warning("No properties where found for @Connector, please remeber to specify a " +
                    "minMuleVersion and friendlyName.");
        }
    }

    /**
     * Generates a mule connector processor for each operation in an api interface
     */
    protected void addProcessors() throws ClassAlreadyExistsException{
        // beginSerialization and endSerialization bracket all the work. For each interface,
        // addApiInterface runs before its operations, and for each operation the method is created
        // first, then enriched, then given parameters.
        ApiInterfaceSerializer apiSerializer = factory.getApiInterfaceSerializer();
        apiSerializer.beginSerialization();
        for (ApiInterface invoker : connectorModel.getApiInterfaces()) {
        	apiSerializer.addApiInterface( generatedConnectorClass, invoker );
            for (Operation operation : invoker.getOperations()) {
                GeneratedMethod processor = addProcessor(operation);
                apiSerializer.enrichProcessor(processor, operation, invoker, codeModel);
            	apiSerializer.addParams(processor, operation, codeModel);
            }
        }
        apiSerializer.endSerialization();
    }

    /**
     * Generates a processor corresponding to the given operation,
     * which would be invoking inside the respective {@link GeneratedClass}
     *
     * @param operation defines the operation to transform into a processor
     *
     * @return Method representing the generated processor
     */
    protected GeneratedMethod addProcessor(Operation operation) {
        // The method is named after the operation, and its return type is resolved from the class
        // name that getTypeClass returns.
        GeneratedMethod processor = generatedConnectorClass.method(operation.getModifier(), codeModel.ref(getTypeClass(operation.getReturnType())), operation.getName());
        processor.annotate(codeModel.ref(Processor.class));

        processor.javadoc().add(operation.getSummary());
        // Points the javadoc at the sample file and at the entry built from the uncamelled
        // connector and operation names.
        processor.javadoc().add("\n\n{@sample.xml ../../../doc/mule-module-" + FieldUtils.uncamel(connectorModel.getName()) + ".xml.sample " + FieldUtils.uncamel(connectorModel.getName()) + ":" + FieldUtils.uncamel(operation.getName()) + "}");
        
        
        // Only non-void operations get a @return tag.
        if (!operation.getReturnType().getName().equals("void")) {
            processor.javadoc().addReturn(" No return information available ").add("Return value");
        }

        // Each declared exception gets a @throws tag and a throws clause. @InvalidateConnectionOn
        // is added only when its simple name is in exceptionList, so "IOException" matches
        // java.io.IOException.
        for (Class<?> exception : operation.getExceptions()) {
            processor.javadoc().addThrows(exception).add("When the call fails");
            processor._throws(exception);
            if (exceptionList != null && exceptionList.contains(exception.getSimpleName())) {
            	GeneratedAnnotationUse annotation = processor.annotate(codeModel.ref(InvalidateConnectionOn.class));
                annotation.param("exception", exception);
            }
        }

        return processor;
    }


    protected void addGeneralConfigurationFields() {
        // The class javadoc is set here, so generateConnector and build both get it whichever
        // order they run fields and processors in.
        generatedConnectorClass.javadoc().add("This connector was generated by mule-devkit:generate-connector tool.\n\n" + connectorModel.getDescription());
        generatedConnectorClass.javadoc().addXdoclet("author", "author", "mule-devkit");
        // The fields go to the connection configuration class when the API serializer made one.
        GeneratedClass target = codeModel._getClass(connectorPackage + ".config.ConnectorConfig");
        if (target == null) {
            target = generatedConnectorClass;
        }
        for (Field entry : connectorModel.getFields()) {
        	
        	
            // Every model field becomes a private (4) @Configurable field with a getter and setter.
            GeneratedField field = target.field(4, entry.getClazz(), entry.getName());
            field.javadoc().add(entry.getDescription());
            field.annotate(Configurable.class);
            
            // A field with a default also becomes @Optional, and its default value is passed as
            // @Default's value.
            if (entry.hasDefault()) {

                field.annotate(Optional.class);
                GeneratedAnnotationUse defaultAn = field.annotate(codeModel.ref(Default.class));
                defaultAn.param("value", entry.getDefaultValue());
            }
            // The getter and setter go on the same class as the field, which is either the config
            // class or the connector.
            target.getter(field);
            target.setter(field);
        }
    }

    /**
     * Parses the corresponding type for a given class.
     *
     * @param responseClass Class to process
     *
     * @return Type in string format.
     */
    public static String getTypeClass(Class<?> responseClass) {
        // Returns a class name, for example int or java.lang.String, that addProcessor passes to
        // codeModel.ref.
        if (FieldUtils.isPrimitive(responseClass)) {
            if ("string".equals(responseClass)) {
                return FieldUtils.upperFirstChar(responseClass.getName());
            } else {
                return responseClass.getName();
            }
        } else {
            return responseClass.getName();
        }
    }


    @SuppressWarnings({ "unchecked", "rawtypes" })
    public void addProperties() {
        // Copies the entries so that the model holds a plain map, which addConnectorAnnotation
        // then turns into @Connector parameters.
        Map<String, String> prop = new HashMap(connectorProperties);
        connectorModel.setProperties(prop);
    }

    public ConnectorSerializer withProperties(Properties properties) {
        this.connectorProperties = properties;
        return this;
    }

    public ConnectorSerializer withName(String name) {
        this.name = name;
        return this;
    }

    public ConnectorSerializer withOutputDir(String outputDir) {
        this.connectorOutputDir = outputDir;
        return this;
    }

    public ConnectorSerializer withPackage(String connectorPackage) {
        this.connectorPackage = connectorPackage;
        return this;
    }

    public ConnectorSerializer withTransformer(ModelTransformer transformer) {
        this.transformer = transformer;
        return this;
    }

    public ConnectorSerializer invalidateConnectionOn(List<String> exceptions) {
        this.exceptionList = exceptions;
        return this;
    }

    public ConnectorSerializer withEnricher(EnricherVisitor enricher) {
        // The list is created on the first call, and later calls append to it, so enrichers keep
        // the order in which they were added.
        if (this.enrichers == null) {
            this.enrichers = new ArrayList<EnricherVisitor>();
        }
        this.enrichers.add(enricher);
        return this;
    }

    public ConnectorSerializer withEnrichers(List<EnricherVisitor> enrichers) {
        if (this.enrichers == null) {
            this.enrichers = new ArrayList<EnricherVisitor>();
        }
        // A null argument still creates the empty list, so a later enricher pass in build() runs
        // with no visitors instead of being skipped.
        if (enrichers != null) {
            this.enrichers.addAll(enrichers);
        }
        return this;
    }

    public ConnectorSerializer withConnectorModel(ConnectorModel connectorModel) {
        this.connectorModel = connectorModel;
        return this;
    }

    /**
     * Sets the GeneratorFactory used to build the connector.
     *
     * @param factory GeneratorFactory for initializing the connector
     * @return this ConnectorSerializer
     */

    public ConnectorSerializer withConnectorFactory(GeneratorFactory factory) {
        this.factory = factory;
        return this;
    }

}
