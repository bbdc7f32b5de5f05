package org.mule.devkit.generation.api;

import java.io.File;

import javax.annotation.processing.ProcessingEnvironment;

import org.mule.devkit.model.Identifiable;
import org.mule.devkit.model.code.CodeModel;

/**
 * What the generators of one module share: the code model they build and the products they hand
 * on to each other, each under its kind alone or under its kind and an element of the module.
 */
public interface Context {

    CodeModel getCodeModel();

    /**
     * The product registered under this kind, or null.
     */
    <T> T getProduct(Product product);

    /**
     * The product registered under this kind for the element, or null.
     */
    <T> T getProduct(Product product, Identifiable key);

    void registerProduct(Product product, Object value);

    void registerProduct(Product product, Identifiable key, Object value);

    /**
     * The javac run the module was read in.
     */
    ProcessingEnvironment getProcessingEnvironment();

    /**
     * The source folder the generated classes and the rewritten module sources are written to.
     */
    File getOutputDirectory();
}
