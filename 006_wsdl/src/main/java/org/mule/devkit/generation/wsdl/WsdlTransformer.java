/*
 * Builds ApiInterface models by reflecting over JAX-WS service interfaces. When a Definition is
 * present, getApiInterfaces loads one interface per port type, named packageName + ".api." + the
 * port type name without underscores, from the source jar or class directory. Otherwise it uses
 * the invokers given at construction. fromClass turns each declared method into an Operation
 * through from, and the WSDL supplies operation summaries by name. Every loaded class, return type
 * and parameter type is put into the shared ModelClassCache, and operations and exceptions are
 * sorted by name so the output does not depend on reflection order.
 */
package org.mule.devkit.generation.wsdl;

import java.io.File;
import java.io.IOException;
import java.lang.annotation.Annotation;
import java.lang.reflect.Method;
import java.net.MalformedURLException;
import java.net.URL;
import java.net.URLClassLoader;
import java.util.ArrayList;
import java.util.Arrays;
import java.util.Collections;
import java.util.Comparator;
import java.util.List;

import javax.jws.WebMethod;
import javax.jws.WebParam;

import org.apache.cxf.common.util.StringUtils;
import org.apache.log4j.Logger;
import org.mule.devkit.generation.core.ModelTransformer;
import org.mule.devkit.generation.core.domain.ApiInterface;
import org.mule.devkit.generation.core.domain.Operation;
import org.mule.devkit.generation.core.domain.Parameter;
import org.mule.devkit.generation.core.util.FieldUtils;
import org.mule.devkit.wsdl.Definition;
import org.mule.devkit.wsdl.PortType;

public class WsdlTransformer implements ModelTransformer {

    private static final Logger logger = Logger.getLogger(WsdlTransformer.class.getName());

    private String description;
    private String packageName;
    /**
     * In definition mode this list is cleared and refilled in port-type order, so its indexes
     * match definition.getPortTypes().
     */
    private List<Class<?>> invokers;
    /**
     * A ".jar" file or a class directory, depending on its name; loadConnectorClass chooses
     * between them.
     */
    private File source;

    private Definition definition;

    /**
     * Sets no definition and no invokers, so getApiInterfaces returns an empty list for an
     * instance built this way.
     */
    public WsdlTransformer(String description, String packageName, File source) {
        this.description = description;
        this.packageName = packageName;
        this.source = source;
        this.invokers = new ArrayList<Class<?>>();
    }

    /**
     * Leaves description null, so each interface gets the default "Interface to send requests
     * using ..." text.
     */
    public WsdlTransformer(Definition definition, File source, String packageName) {
        this.definition = definition;
        this.source = source;
        this.packageName = packageName;
        this.invokers = new ArrayList<Class<?>>();
    }

    public WsdlTransformer(String description, String packageName, Class<?> invoker) {
        this.description = description;
        this.packageName = packageName;
        this.invokers = new ArrayList<Class<?>>();
        this.invokers.add(invoker);
    }

    private ApiInterface fromClass(Class<?> invoker, String name, String description) {
        logger.debug("Generating ApiInterface for class:" + invoker.getName());
        ApiInterface apiInterface = new ApiInterface();
        apiInterface.setName(name);
        apiInterface.setClazz(invoker);
        ModelClassCache.getInstance().put(invoker);
        apiInterface.setDescription(StringUtils.isEmpty(description) ? "Interface to send requests using " + invoker.getSimpleName() : description);

        // getDeclaredMethods returns only the interface's own methods, in no guaranteed order; the
        // sort below makes the operation order stable.
        for (Method method : invoker.getDeclaredMethods()) {
            apiInterface.addOperation(from(method));
        }

        Collections.sort(apiInterface.getOperations(), new Comparator<Operation>() {
            @Override
            public int compare(Operation o1, Operation o2) {
                return o1.getName().compareTo(o2.getName());
            }
        });

        return apiInterface;
    }


    private Operation from(Method method) {
        logger.debug("Generating Operation from method" + method.getName());
        Operation operation = new Operation();
        operation.setReturnType(method.getReturnType());
        ModelClassCache.getInstance().put(method.getReturnType());
        operation.setName(method.getName());
        // The lookup name starts as the Java method name and is replaced by a non-empty @WebMethod
        // operationName, so the summary lookup uses the WSDL operation name.
        String operationName = method.getName();
        Annotation[] annotation = method.getDeclaredAnnotations();
        for (int i = 0; i < annotation.length; i++) {
            Annotation item = annotation[i];
            if (item instanceof WebMethod) {
                WebMethod webMethod = (WebMethod) item;
                if (!StringUtils.isEmpty(webMethod.operationName()))
                    operationName = webMethod.operationName();
            }
        }

        org.mule.devkit.wsdl.Operation wsdlOp = this.definition == null ? null : this.definition.getOperationByName(operationName);
        if (wsdlOp != null) {
            String documentation = wsdlOp.getDocumentation();
            if (documentation != null)
                operation.setSummary(documentation);
        }


        // Each parameter's first annotation is read as its @WebParam: the name is lower-camelled
        // with underscores removed, and the header flag is copied. A parameter without annotations
        // has a zero-length array here, so index 0 throws ArrayIndexOutOfBoundsException, and the
        // catch names it "arg" plus the current counter, for example "arg0".
        Annotation[][] annotations = method.getParameterAnnotations();
        int argNumber = 0;
        for (Class<?> parameter : method.getParameterTypes()) {
            ModelClassCache.getInstance().put(parameter);
            logger.info("Processing parameter #" + argNumber + " of type " + parameter.getName());
            if (annotations.length > 0) {
                try {
                    WebParam parm = ((WebParam) annotations[argNumber][0]);
                    String currentArg = FieldUtils.toLowerCamel(parm.name()).replace("_", "");
                    Parameter arg = new Parameter();
                    arg.setName(currentArg);
                    arg.setClazz(parameter);
                    arg.setHeaderParameter(parm.header());
                    argNumber++;
                    operation.addParam(arg);
                } catch (ArrayIndexOutOfBoundsException ex) {
                    Parameter arg = new Parameter();
                    arg.setName("arg" + String.valueOf(argNumber));
                    // In the fallback, a parameter whose type name ends with "[I" gets no
                    // Parameter and does not advance the counter.
                    if (!parameter.getName().endsWith("[I")) {
                        arg.setClazz(parameter);
                        argNumber++;
                        operation.addParam(arg);
                    }
                }
            }
        }

        // getExceptionTypes returns a fresh array, and sorting the fixed-size list from asList
        // reorders it in place without adding or removing elements.
        List<Class<?>> exceptions = Arrays.asList(method.getExceptionTypes());
        Collections.sort(exceptions, new Comparator<Class<?>>() {
            @Override
            public int compare(Class<?> o1, Class<?> o2) {
                return o1.getName().compareTo(o2.getName());
            }
        });

        operation.setExceptions(exceptions);

        return operation;
    }

    public List<ApiInterface> getApiInterfaces() {
        List<ApiInterface> list = new ArrayList<ApiInterface>();

        if (this.definition != null) {
            this.invokers.clear();
            for (PortType portType : this.definition.getPortTypes()) {
                // For package "org.x" and port type "Weather_Soap", this loads
                // "org.x.api.WeatherSoap"; a class that cannot be loaded throws
                // IllegalStateException from loadConnectorClass.
                this.invokers.add(loadConnectorClass(this.packageName + ".api." + portType.getName().replace("_", "")));
            }

            int index = 0;
            for (final Class<?> invoker : this.invokers) {
                // index pairs each invoker with the port type at the same position, which holds
                // because the loop above added them in that order.
                list.add(this.fromClass(invoker, FieldUtils.toLowerCamel(this.definition.getPortTypes().get(index).getName().replace("_", "")), this.description));
                index++;
            }

        } else {
            for (final Class<?> invoker : this.invokers) {
                // Without a definition, the interface name is the fully qualified class name and
                // the description is the simple name.
                list.add(this.fromClass(invoker, invoker.getName(), invoker.getSimpleName()));
            }
        }

        return list;
    }

    public Class<?> loadFromSourceDir(String className) {
        ClassLoader classLoader = Thread.currentThread().getContextClassLoader();
        try {
            // A new loader is created on each call, with the context class loader as parent, so
            // types the generated code references can still be resolved from the current
            // classpath; failures are logged and give null.
            ClassLoader cl = URLClassLoader.newInstance(new URL[]{this.source.toURI().toURL()}, classLoader);
            return cl.loadClass(className);
        } catch (MalformedURLException e) {
            logger.fatal("Bad url:" + e.getMessage());
        } catch (ClassNotFoundException e) {
            logger.fatal("Class not found:" + e.getMessage());
        }
        return null;
    }

    public Class<?> loadFromJar(String className) {
        try {
            logger.fatal(className);
            // The "jar:" URL ending in "!/" points at the archive root, and the loader uses the
            // default system-loader parent rather than the context class loader.
            URL[] urls = {new URL("jar:" + this.source.toURI().toURL() + "!/")};
            ClassLoader cl = URLClassLoader.newInstance(urls);
            return cl.loadClass(className);
        } catch (IOException e1) {
            logger.fatal("IO Error " + e1.getMessage());
        } catch (ClassNotFoundException e1) {
            logger.fatal("Class not found:" + e1.getMessage());
        }
        return null;
    }

    protected Class<?> loadConnectorClass(String className) {
        Class<?> clazz;
        // A ".jar" suffix selects jar loading; anything else is treated as a class directory. A
        // failed load stops the generation.
        if (this.source.getName().endsWith(".jar")) {
            clazz = this.loadFromJar(className);
        } else {
            clazz = this.loadFromSourceDir(className);
        }
        if (clazz == null) {
            throw new IllegalStateException("Unable to load " + className + " from " + this.source);
        }
        // The loaded class is added to the shared cache just as fromClass adds each invoker, so
        // classes from either source are registered.
        ModelClassCache.getInstance().put(clazz);
        return clazz;
    }

}
