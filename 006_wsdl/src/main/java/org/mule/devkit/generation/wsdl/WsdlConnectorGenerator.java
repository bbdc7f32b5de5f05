/*
 * Generates a SOAP connector from a WSDL in three steps. initialize turns the WSDL location into a
 * URL and runs CXF's WSDLToJava, which writes JAX-WS client sources in the connector package's
 * ".api" subpackage under sourceRootDir. It then compiles those sources into
 * baseDir/target/classes and installs a WsdlConnectorFactory that is given that class directory.
 * The with* setters must run before initialize, because it reads the WSDL location, source root,
 * binding files, extended-header flag and authentication type from the fields they set.
 */
package org.mule.devkit.generation.wsdl;

import java.io.File;
import java.io.IOException;
import java.net.MalformedURLException;
import java.net.URI;
import java.net.URISyntaxException;
import java.net.URL;
import java.util.ArrayList;
import java.util.List;

import javax.tools.JavaCompiler;
import javax.tools.JavaFileObject;
import javax.tools.StandardJavaFileManager;
import javax.tools.ToolProvider;

import org.apache.cxf.tools.common.ToolContext;
import org.apache.cxf.tools.wsdlto.WSDLToJava;
import org.mule.devkit.generation.core.ConnectorGenerator;
import org.mule.devkit.generation.core.GeneratorFactory;
import org.mule.util.ArrayUtils;

public class WsdlConnectorGenerator extends ConnectorGenerator {

    /**
     * Either a local file path or a location starting with "http"; initialize turns it into a URL
     * accordingly.
     */
    protected String wsdlFile;
    protected File sourceRootDir;
    /**
     * Optional JAXB binding files; each one becomes a "-b" argument, and null or empty adds none.
     */
    protected List<String> bindingFiles;
    protected Integer expandLvl;
    protected boolean generateEnum;
    protected boolean extendedSoapHeaders;

    /**
     * Only passed on to the WsdlConnectorFactory built at the end of initialize.
     */
    private AuthenticationType type;

    public boolean isExtendedSoapHeaders() {
        return extendedSoapHeaders;
    }

    public void setExtendedSoapHeaders(boolean extendedSoapHeaders) {
        this.extendedSoapHeaders = extendedSoapHeaders;
    }

    public WsdlConnectorGenerator withGenerateEnum(Boolean generateEnum) {
        this.generateEnum = generateEnum;
        return this;
    }

    public WsdlConnectorGenerator withWsdlFile(String wsdlFile) {
        this.wsdlFile = wsdlFile;
        return this;
    }

    public WsdlConnectorGenerator withSourceRootDir(File sourceRootDir) {
        this.sourceRootDir = sourceRootDir;
        return this;
    }

    public WsdlConnectorGenerator withBindingFiles(List<String> bindingFiles) {
        this.bindingFiles = bindingFiles;
        return this;
    }

    public WsdlConnectorGenerator withExpandLvl(Integer expandLvl) {
        this.expandLvl = expandLvl;
        return this;
    }

    public WsdlConnectorGenerator withAuthenticationType(AuthenticationType type) {
        this.type = type;
        return this;
    }

    public WsdlConnectorGenerator withExtendedSoapHeaders(boolean extendedSoapHeaders) {
        this.extendedSoapHeaders = extendedSoapHeaders;
        return this;
    }

    public void initialize() {
        try {

            File outputdir = sourceRootDir;
            String packageName = this.connectorPackage + ".api";

            // A local path such as "service.wsdl" becomes a file: URL resolved against the working
            // directory, while any value starting with "http" is used unchanged.
            String wsdlUrl = new File(this.wsdlFile).toURI().toURL().toString();
            if (this.wsdlFile.startsWith("http"))
                wsdlUrl = this.wsdlFile;

            // Order matters: compilation needs the generated sources, and the factory is given the
            // class directory that compilation has just filled.
            generateJavaCode(outputdir, packageName, wsdlUrl);

            compileGeneratedCode(outputdir);

            final GeneratorFactory factory = new WsdlConnectorFactory(this.wsdlFile, this.name, this.connectorPackage, this.namespace, new File(this.baseDir + "/target/classes"), this.type);
            withGeneratorFactory(factory);
        } catch (MalformedURLException e1) {
            // Every failure, including a compile failure reported as IOException, is rethrown
            // unchecked with the same message, so the caller sees which WSDL could not be
            // processed.
            throw new RuntimeException("Unable to generate the connector from " + this.wsdlFile, e1);
        } catch (URISyntaxException e1) {
            throw new RuntimeException("Unable to generate the connector from " + this.wsdlFile, e1);
        } catch (Exception e) {
            throw new RuntimeException("Unable to generate the connector from " + this.wsdlFile, e);
        }
    }

    /**
     * Compiles every file listFiles collects under outputdir into baseDir/target/classes. A failed
     * compilation throws, after javac has printed its errors.
     */
    public void compileGeneratedCode(File outputdir) throws IOException {
        // javac fails when the "-d" target directory is missing, which is why it is created below
        // first.
        List<String> options = new ArrayList<String>();
        options.add("-d");
        options.add(this.baseDir + "/target/classes");

        File file = new File(this.baseDir + "/target/classes");
        if (!file.exists()) file.mkdirs();

        JavaCompiler compiler = ToolProvider.getSystemJavaCompiler();
        // getSystemJavaCompiler returns null when running on a JRE without javac.
        if (compiler == null) {
            throw new IOException("No system Java compiler: run on a JDK");
        }
        // Null arguments select the default diagnostic listener, locale and charset, so errors go
        // to standard error.
        StandardJavaFileManager fileManager = compiler.getStandardFileManager(null, null, null);

        List<File> generatedFiles = new ArrayList<File>();
        listFiles(outputdir.getAbsolutePath(), generatedFiles);
        Iterable<? extends JavaFileObject> compilationUnits = fileManager.getJavaFileObjectsFromFiles(generatedFiles);
        // A null writer sends compiler output to standard error; the null classes argument means
        // no annotation processing classes are named.
        JavaCompiler.CompilationTask task = compiler.getTask(null, fileManager, null, options, null, compilationUnits);
        boolean result = task.call();
        if (result) {
            System.out.println("Compilation was successful");
        } else {
            System.out.println("Compilation failed");
        }
        // The file manager is closed before the failure is thrown, so it is released in both
        // outcomes.
        fileManager.close();
        if (!result) {
            throw new IOException("Compilation of the sources in " + outputdir + " failed");
        }
    }

    public void generateJavaCode(File outputdir, String packageName, String wsdlUrl) throws URISyntaxException, MalformedURLException, Exception {
        ToolContext context = new ToolContext();

        // WSDLToJava command-line arguments: "-p" sets the target package and "-d" the output
        // source directory.
        List<String> list = new ArrayList<String>();
        list.add("-p");
        list.add(packageName);
        list.add("-d");
        list.add(outputdir.toString());

        if (bindingFiles != null && !bindingFiles.isEmpty()) {
            for (String binding : bindingFiles) {
                final File bindingFile = new File(binding);
                // Binding paths are passed as file: URIs, so relative paths resolve against the
                // working directory.
                final URI bindingURI = bindingFile.toURI();
                list.add("-b");
                list.add(bindingURI.toString());
            }
        }

        list.add("-quiet");

        if (isExtendedSoapHeaders()) {
            // Only added when extended SOAP headers are requested; otherwise the tool uses its
            // default.
            list.add("-exsh");
            list.add("true");
        }

        list.add("-autoNameResolution");

        // Options prefixed with "-xjc" are passed through to the JAXB xjc step that generates the
        // schema types.
        list.add("-xjc-Xbg");
        list.add("-xjc-Xcollection-setter-injector");

        // The WSDL location goes last as the positional argument; the URL-to-URI round trip throws
        // URISyntaxException for characters that are illegal in a URI, such as unescaped spaces.
        list.add(new URL(wsdlUrl).toURI().toString());

        WSDLToJava generator = new WSDLToJava();
        // setArguments needs a String[], so the Object[] from toArray is converted first.
        generator.setArguments((String[]) ArrayUtils.toArrayOfComponentType(list.toArray(), String.class));
        generator.run(context);
    }
}
