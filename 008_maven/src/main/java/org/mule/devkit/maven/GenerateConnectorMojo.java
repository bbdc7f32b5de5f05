package org.mule.devkit.maven;

import java.io.File;
import java.io.IOException;
import java.net.URL;
import java.net.URLDecoder;
import java.net.URLClassLoader;
import java.nio.charset.StandardCharsets;
import java.util.List;
import java.util.Properties;

import org.apache.maven.plugin.AbstractMojo;
import org.apache.maven.plugin.MojoExecutionException;
import org.apache.maven.plugins.annotations.LifecyclePhase;
import org.apache.maven.plugins.annotations.Mojo;
import org.apache.maven.plugins.annotations.Parameter;
import org.apache.maven.project.MavenProject;
import org.mule.devkit.generation.core.ConnectorGenerator;
import org.mule.devkit.generation.rest.RestConnectorFactory;
import org.mule.devkit.generation.rest.swagger.SwaggerUtils;
import org.mule.devkit.generation.wsdl.AuthenticationType;
import org.mule.devkit.generation.wsdl.WsdlConnectorGenerator;

import com.google.gson.JsonSyntaxException;

/**
 * Generates the source of a connector from a WSDL: the service classes (wsdl2java), then
 * {@code <package>/<Name>Connector.java} and {@code <package>/config/ConnectorConfig.java}, the
 * icons under {@code icons/} and {@code doc/custom-code.xml}. From a REST (Swagger 1.2)
 * description instead: an abstract {@code <package>/<Name>Connector.java} and a bean per model.
 * Runs with or without a project.
 */
@Mojo(name = "generate-connector", requiresProject = false, defaultPhase = LifecyclePhase.GENERATE_SOURCES)
public class GenerateConnectorMojo extends AbstractMojo {

    @Parameter(property = "outputDirectory", defaultValue = "${basedir}/src/main/java")
    private File outputDirectory;

    @Parameter(property = "name", required = true)
    private String name;

    @Parameter(property = "connectorPackage", required = true)
    private String connectorPackage;

    @Parameter(property = "baseDir", defaultValue = "${basedir}")
    private File baseDir;

    /**
     * Attributes of {@code @Connector}, e.g. friendlyName and minMuleVersion.
     */
    @Parameter
    private Properties connectorProperties;

    @Parameter(property = "skipGeneration", defaultValue = "false")
    private boolean skipGeneration;

    /**
     * Simple names of the exceptions that invalidate the connection.
     */
    @Parameter(property = "exceptions")
    private List<String> exceptions;

    /**
     * Path (against baseDir) or http(s) URL of the WSDL.
     */
    @Parameter(property = "wsdlFile")
    private String wsdlFile;

    /**
     * Where wsdl2java writes the service classes; kept apart from outputDirectory.
     */
    @Parameter(property = "sourceRootDir", defaultValue = "${basedir}/target/generated-sources/wsdl2java")
    private File sourceRootDir;

    @Parameter(property = "bindingFiles")
    private List<String> bindingFiles;

    @Parameter(property = "expandLvl", defaultValue = "1")
    private Integer expandLvl;

    @Parameter(property = "generateEnum", defaultValue = "false")
    private boolean generateEnum;

    @Parameter(property = "extendedSoapHeaders", defaultValue = "false")
    private boolean extendedSoapHeaders;

    /**
     * NONE, BASIC or USERNAME_TOKEN.
     */
    @Parameter(property = "authenticationType", defaultValue = "NONE")
    private AuthenticationType authenticationType;

    /**
     * A Swagger 1.2 API declaration (JSON); used instead of a WSDL.
     */
    @Parameter(property = "jsonSpec")
    private File jsonSpec;

    /**
     * Prefix of every REST call's uri; by default the declaration's basePath.
     */
    @Parameter(property = "basePath")
    private String basePath;

    /**
     * With both OAuth URLs the REST connector signs in with OAuth 2.
     */
    @Parameter(property = "accessTokenUrl")
    private String accessTokenUrl;

    @Parameter(property = "authorizationUrl")
    private String authorizationUrl;

    @Parameter(property = "accessTokenRegex")
    private String accessTokenRegex;

    @Parameter(property = "expirationRegex")
    private String expirationRegex;

    /**
     * Package of the beans written for the declaration's models; by default the connector's
     * package plus ".model".
     */
    @Parameter(property = "modelPackage")
    private String modelPackage;

    @Parameter(defaultValue = "${project}", readonly = true)
    private MavenProject project;

    @Override
    public void execute() throws MojoExecutionException {
        if (jsonSpec != null) {
            generateRest();
            return;
        }
        if (wsdlFile == null) {
            throw new MojoExecutionException("Set wsdlFile (a WSDL) or jsonSpec (a REST description) to generate the connector from");
        }
        String wsdl = wsdlFile.startsWith("http") || new File(wsdlFile).isAbsolute() ? wsdlFile : new File(baseDir, wsdlFile).getPath();
        ConnectorGenerator generator = new WsdlConnectorGenerator().withWsdlFile(wsdl).withSourceRootDir(sourceRootDir)
                .withBindingFiles(bindingFiles).withExpandLvl(expandLvl).withGenerateEnum(generateEnum)
                .withExtendedSoapHeaders(extendedSoapHeaders).withAuthenticationType(authenticationType);
        run(generator);
        if (project != null) {
            project.addCompileSourceRoot(sourceRootDir.getPath());
        }
    }

    private void generateRest() throws MojoExecutionException {
        File spec = jsonSpec.isAbsolute() ? jsonSpec : new File(baseDir, jsonSpec.getPath());
        try {
            String prefix = basePath != null ? basePath : SwaggerUtils.buildFromPath(spec).getBasePath();
            run(new ConnectorGenerator() {
                @Override
                public void initialize() {
                }
            }.withGeneratorFactory(new RestConnectorFactory(spec, prefix, name, accessTokenUrl, authorizationUrl,
                    accessTokenRegex, expirationRegex, outputDirectory.getPath(),
                    modelPackage != null ? modelPackage : connectorPackage + ".model")));
        } catch (IOException | JsonSyntaxException e) {
            throw new MojoExecutionException("Unable to read " + spec, e);
        }
    }

    /**
     * Runs the generator with the settings the JAXB and javac it calls need here: JAXB 2.1 must
     * not inject classes into the JDK 17 runtime, and javac reads its classpath from
     * java.class.path, which under Maven holds only the launcher; this plugin's classpath is put
     * there for the run.
     */
    private void run(ConnectorGenerator generator) throws MojoExecutionException {
        System.setProperty("com.sun.xml.bind.v2.bytecode.ClassTailor.noOptimize", "true");
        String classPath = System.getProperty("java.class.path");
        StringBuilder pluginClassPath = new StringBuilder();
        for (URL url : ((URLClassLoader) getClass().getClassLoader()).getURLs()) {
            pluginClassPath.append(pluginClassPath.length() > 0 ? File.pathSeparator : "").append(new File(URLDecoder.decode(url.getPath(), StandardCharsets.UTF_8)).getPath());
        }
        System.setProperty("java.class.path", pluginClassPath.toString());
        try {
            generator.withName(name).withConnectorPackage(connectorPackage).withOutputDirectory(outputDirectory)
                    .withBaseDir(baseDir).withConnectorProperties(connectorProperties != null ? connectorProperties : new Properties())
                    .withSkipGeneration(skipGeneration).withExceptions(exceptions).execute();
        } catch (RuntimeException e) {
            throw new MojoExecutionException("Connector generation failed", e);
        } finally {
            System.setProperty("java.class.path", classPath);
        }
    }
}
