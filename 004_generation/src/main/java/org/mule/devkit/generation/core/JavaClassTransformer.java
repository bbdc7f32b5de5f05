/*
 * Builds the API description of a connector class by reflection: each declared method becomes an
 * Operation holding its return type, parameter types and declared exceptions, and all are grouped
 * into one ApiInterface. Before reading, getApiInterfaces may swap the class given to the
 * constructor for one loaded from a jar file or a source root directory. Both loading paths use
 * the class name set by withClassName.
 */
package org.mule.devkit.generation.core;

import java.io.File;
import java.io.IOException;
import java.lang.reflect.Method;
import java.net.MalformedURLException;
import java.net.URL;
import java.net.URLClassLoader;
import java.util.ArrayList;
import java.util.Arrays;
import java.util.List;

import org.apache.log4j.Logger;
import org.mule.devkit.generation.core.domain.ApiInterface;
import org.mule.devkit.generation.core.domain.Operation;
import org.mule.devkit.generation.core.domain.Parameter;

public class JavaClassTransformer implements ModelTransformer {

    private static final Logger logger = Logger.getLogger(JavaClassTransformer.class.getName());
    private String description;
    private String name;
    private Class<?> invoker;
    private File jarFile;
    private File sourceRootDir;
    
    private String className;

    public JavaClassTransformer(String description, String name, Class<?> invoker) {
        this.description = description;
        this.name = name;
        this.invoker = invoker;
    }

    private ApiInterface fromClass(Class<?> invoker, String name, String description) {
        ApiInterface op = new ApiInterface();
        op.setName(name);
        op.setClazz(invoker);
        op.setDescription(description);
        // getDeclaredMethods includes non-public methods but not inherited ones, and its order is
        // not fixed.
        for (Method method : invoker.getDeclaredMethods()) {
            op.addOperation(from(method));

        }
        return op;
    }

    public Operation from(Method method) {
        Operation op = new Operation();
        op.setReturnType(method.getReturnType());
        op.setName(method.getName());
        int argNumber=0;
        for (Class<?> parameter : method.getParameterTypes()) {
            Parameter arg = new Parameter();
            // Names come from the type, not the source: a method taking (String, int) yields
            // parameters "string0" and "int1".
            arg.setName(parameter.getSimpleName().toLowerCase() + argNumber);
            arg.setClazz(parameter);
            op.addParam(arg);
            argNumber++;
        }
        op.setExceptions(Arrays.asList(method.getExceptionTypes()));
        return op;
    }

    @Override
    public List<ApiInterface> getApiInterfaces() {
        // May replace invoker before it is read; if loading fails, the error is only logged and
        // the previous class is used.
        loadConnectorClass();
        List<ApiInterface> list = new ArrayList<ApiInterface>();
        list.add(fromClass(invoker, name, description));
        return list;
    }
 
    public void loadFromSourceDir() {
    	 ClassLoader classLoader = Thread.currentThread().getContextClassLoader();
         try {
             // The directory is layered over the thread's context class loader, so classes it
             // refers to can still resolve through that parent.
             ClassLoader cl = URLClassLoader.newInstance(new URL[]{sourceRootDir.toURI().toURL()}, classLoader);
             invoker = cl.loadClass(className);
         } catch (MalformedURLException e) {
             logger.error("Bad url:" + e.getMessage());
         } catch (ClassNotFoundException e) {
             logger.error("Class not found:" + e.getMessage());
         }
    }
    public void loadFromJar() {
        try {
            // Builds a "jar:...!/" URL for the jar's root; no parent is passed, so the loader gets
            // the default parent.
            URL[] urls = { new URL("jar:" + jarFile.toURI()+"!/") };
            ClassLoader cl = URLClassLoader.newInstance(urls);
            invoker = cl.loadClass(className);
        } catch (IOException e1) {
            logger.error("IO Error "+e1.getMessage());
        } catch(ClassNotFoundException e1) {
            logger.error("Class not found:" + e1.getMessage());
        }
       
    }
    protected void loadConnectorClass() {
    
       // A jar file takes precedence, then sourceRootDir; with neither, the given class stays.
       if(jarFile!=null) {
    	   loadFromJar();
       } else if (sourceRootDir != null) {
    	   loadFromSourceDir();
       }
    }
    /**
     * Returns this so the call can be chained after the constructor.
     */
    public JavaClassTransformer withClassName(String className) {
        this.className = className;
        return this;
    }

}
