/*
 * Holds the code model, the javac environment and the output folder for one module, plus the
 * products generators register for each other. Unkeyed products sit in one map by kind; keyed ones
 * sit in a map per kind that is made on first registration. Registering again under the same kind,
 * or the same kind and key, replaces the value.
 */
package org.mule.devkit.generation;

import java.io.File;
import java.util.EnumMap;
import java.util.HashMap;
import java.util.Map;

import javax.annotation.processing.ProcessingEnvironment;

import org.mule.devkit.generation.api.Context;
import org.mule.devkit.generation.api.Product;
import org.mule.devkit.model.Identifiable;
import org.mule.devkit.model.code.CodeModel;

/**
 * The context of one module. Keyed products are found by any wrapper of the same element.
 */
public class DefaultContext implements Context {

    private final CodeModel codeModel;
    private final ProcessingEnvironment processingEnvironment;
    private final File outputDirectory;
    /**
     * An EnumMap rejects a null kind, so registering under null throws.
     */
    private final Map<Product, Object> products = new EnumMap<Product, Object>(Product.class);
    private final Map<Product, Map<Identifiable, Object>> keyedProducts = new EnumMap<Product, Map<Identifiable, Object>>(Product.class);

    public DefaultContext(CodeModel codeModel, ProcessingEnvironment processingEnvironment, File outputDirectory) {
        this.codeModel = codeModel;
        this.processingEnvironment = processingEnvironment;
        this.outputDirectory = outputDirectory;
    }

    @Override
    public CodeModel getCodeModel() {
        return codeModel;
    }

    @Override
    @SuppressWarnings("unchecked")
    public <T> T getProduct(Product product) {
        // The cast is unchecked: asking for the wrong type fails with ClassCastException where the
        // caller assigns the result, not here.
        return (T) products.get(product);
    }

    @Override
    @SuppressWarnings("unchecked")
    public <T> T getProduct(Product product, Identifiable key) {
        Map<Identifiable, Object> keyed = keyedProducts.get(product);
        // A kind with nothing keyed registered yields null without creating its map.
        return keyed == null ? null : (T) keyed.get(key);
    }

    @Override
    public void registerProduct(Product product, Object value) {
        products.put(product, value);
    }

    @Override
    public void registerProduct(Product product, Identifiable key, Object value) {
        keyedProducts.computeIfAbsent(product, p -> new HashMap<Identifiable, Object>()).put(key, value);
    }

    @Override
    public ProcessingEnvironment getProcessingEnvironment() {
        return processingEnvironment;
    }

    @Override
    public File getOutputDirectory() {
        return outputDirectory;
    }
}
