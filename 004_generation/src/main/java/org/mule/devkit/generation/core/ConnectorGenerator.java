/*
 * Generates a Mule connector's source from settings supplied through the fluent with* methods.
 * execute() first calls the subclass's initialize(), so it can fill or change those settings
 * before they are read. It then copies the generic icons and returns early if the connector source
 * already exists. Otherwise it hands the settings to ConnectorSerializer, which builds the
 * classes, and then writes the custom-code XML from the model that build produced. listFiles is a
 * separate helper that gathers every .java file under a folder.
 */
package org.mule.devkit.generation.core;

import java.io.File;
import java.io.IOException;
import java.net.URISyntaxException;
import java.net.URL;
import java.util.List;
import java.util.Properties;
import java.util.logging.Logger;

import org.apache.commons.io.FileUtils;
import org.mule.devkit.generation.core.util.FieldUtils;
import org.mule.devkit.generation.core.xml.CustomCodeXmlBuilder;

/**
 * Provides logic for generating a mule connector.
 */
public abstract class ConnectorGenerator {

    private static final Logger logger = Logger.getLogger(ConnectorGenerator.class.getName());
    protected File outputDirectory;
    protected String name;
    protected String connectorPackage;
    protected String namespace;
    protected File baseDir;
    protected Properties connectorProperties;
    /**
     * When true, execute() returns right after initialize(), so no icons, sources or XML are
     * written.
     */
    protected boolean skipGeneration;
    /**
     * Simple class names of exceptions, such as "IOException", that are passed to
     * ConnectorSerializer.invalidateConnectionOn.
     */
    protected List<String> exceptions;
    /**
     * Supplies the model, transformer, API serializer and enrichers that ConnectorSerializer.build
     * reads, so it must be set before execute().
     */
    protected GeneratorFactory generatorFactory;

    public ConnectorGenerator withGeneratorFactory( GeneratorFactory generatorFactory ) {
    	this.generatorFactory = generatorFactory;
    	return this;
    }
    
    public File getOutputDirectory() {
        return this.outputDirectory;
    }
    
    public ConnectorGenerator withOutputDirectory( File outputDirectory ) {
    	this.outputDirectory = outputDirectory;
    	return this;
    }
    
    public String getName() {
    	return name;
    }
    
    public ConnectorGenerator withName( String name ) {
    	this.name = name;
    	return this;
    }
    
    public String getConnectorPackage() {
    	return connectorPackage;
    }
    
    public ConnectorGenerator withConnectorPackage( String connectorPackage ) {
    	this.connectorPackage = connectorPackage;
    	return this;
    }
    
    public File getBaseDir() {
    	return baseDir;
    }
    
    public ConnectorGenerator withBaseDir( File baseDir) {
    	this.baseDir = baseDir;
    	return this;
    }
    
    public Properties getConnectorProperties() {
    	return connectorProperties;
    }
    
    public ConnectorGenerator withConnectorProperties( Properties connectorProperties ) {
    	this.connectorProperties = connectorProperties;
    	return this;
    }
    
    public boolean isSkipGeneration() {
    	return skipGeneration;
    }
    
    public ConnectorGenerator withSkipGeneration( boolean skipGeneration ) {
    	this.skipGeneration = skipGeneration;
    	return this;
    }
    
    public List<String> getExceptions() {
    	return exceptions;
    }
    
    public ConnectorGenerator withExceptions( List<String> exceptions) {
    	this.exceptions = exceptions;
    	return this;
    }
    
    /**
     * Runs first in execute(), before skipGeneration or any other field is read, so subclasses can
     * fill the fields here.
     */
    abstract public void initialize();
    
    /**
     * Executes the source generation of the connector.
     * <p/>
     * Generation is delegated to {@link ConnectorSerializer} class.
     */
    public void execute() {
    	initialize();
    	
        if (skipGeneration) {
            logger.info("Skipping connector generation");
            return;
        }

        // Icon failures are only logged as warnings, so generation goes on without the images.
        try {
            generateImages(FieldUtils.uncamel(name).toLowerCase());
        } catch (IOException e) {
            logger.warning(e.getMessage());
        } catch (URISyntaxException e) {
            logger.warning(e.getMessage());
        }

        // For example, output dir /out, package org.foo and name Bar give /out/org/foo/BarConnector.java.
        // If that file exists, the build is skipped so hand-written code is not overwritten.
        File connectorJava = new File(outputDirectory.getAbsolutePath() + File.separator + connectorPackage.replace(".", File.separator) + File.separator + name + "Connector.java");
        if (connectorJava.exists()) {
            logger.info("Class \"" + name + "\" already exists. Won't generate connector.");
            return;
        }

        // The serializer gets every generator setting; build() then creates the model through the
        // factory and writes the sources.
        ConnectorSerializer c = new ConnectorSerializer();
        c.withPackage(connectorPackage)
				.withConnectorFactory(generatorFactory)
				.withName(name)
                .withOutputDir(outputDirectory.getPath())
                .withProperties(connectorProperties)
				.invalidateConnectionOn(exceptions)
                .build();
        // Writes the doc/custom-code.xml skeleton for the model; an existing file is kept.
        new File("doc").mkdirs();
        // getConnectorModel() returns the model that build() created, so this call must come after
        // build().
        CustomCodeXmlBuilder.toXML(outputDirectory.getPath(), c.getConnectorModel(), false);
    }


    /**
     * Copies the generic connector icons for the given connectorName
     *
     * @param connectorName
     * @throws IOException
     * @throws URISyntaxException
     */
    public void generateImages(String connectorName) throws IOException, URISyntaxException {

        // Two sizes are copied, and each is skipped when its destination already exists, so icons
        // that were edited are kept.
        copyImage(connectorName, "-connector-24x16.png");
        copyImage(connectorName, "-connector-48x32.png");
    }

    /**
     * Copies a resource to a folder 
     * 
     * @param connectorName
     * @param suffix
     * @throws URISyntaxException
     * @throws IOException
     */
	public void copyImage(String connectorName, String suffix)
			throws URISyntaxException, IOException {
		// The template is read through the context class loader, for example
		// icons/generic-connector-24x16.png for the first suffix.
		URL imageurl = Thread.currentThread().getContextClassLoader().getResource("icons/generic" + suffix);
        File tempDir = new File(System.getProperty("java.io.tmpdir"));
        // Each call goes through the same temporary file name, so the file is overwritten every
        // time before it is copied to the destination.
        File temporaryFile = new File(tempDir, "templateCopy.dot");
        FileUtils.copyURLToFile(imageurl, temporaryFile);

        // The path is relative, so it resolves against the process's working directory and not
        // against baseDir or outputDirectory.
        File destination = new File("icons/" + connectorName + suffix);
        if (!destination.exists()) {
            FileUtils.copyFile(temporaryFile, destination);
        }
	}
    
    /**
     * Insert into generatedFiles all the java files present in path
     *
     * @param outputdir
     * @param generatedFiles
     */
    protected void listFiles(String outputdir, List<File> generatedFiles) {
        File folder = new File(outputdir);
        File[] listOfFiles = folder.listFiles();

        // Walks depth first and recurses into each subdirectory; files ending in .java are
        // appended in the order File.listFiles returns them.
        for (int i = 0; i < listOfFiles.length; i++) {
            if (listOfFiles[i].isFile() && listOfFiles[i].getPath().endsWith(".java")) {
                generatedFiles.add(listOfFiles[i]);
            } else if (listOfFiles[i].isDirectory()) {
                listFiles(listOfFiles[i].getAbsolutePath(), generatedFiles);
            }
        }
    }

}
