package org.mule.devkit.generation.rest;

import java.io.File;
import java.util.ArrayList;
import java.util.List;

import org.mule.devkit.generation.core.ApiInterfaceSerializer;
import org.mule.devkit.generation.core.DefaultPayloadEnricherVisitor;
import org.mule.devkit.generation.core.EnricherVisitor;
import org.mule.devkit.generation.core.GeneratorFactory;
import org.mule.devkit.generation.core.ModelInitializer;
import org.mule.devkit.generation.core.ModelTransformer;
import org.mule.devkit.generation.core.domain.ConnectorModel;
import org.mule.devkit.generation.core.domain.rest.RestConnectorModel;

/**
 * Builds the parts of the REST generation pipeline from one set of settings: an empty
 * RestConnectorModel, an initializer that reads the JSON spec, a transformer, the enricher list
 * and the interface serializer. The five-argument constructor leaves every OAuth setting null, so
 * getEnrichers then returns only the payload enricher. The transformer is created once and reused.
 * Every other getter builds a new object on each call.
 */
public class RestConnectorFactory implements GeneratorFactory {

    private File jsonSpec;
    private String basePath;
    private String connectorName;
    private String accessTokenUrl;
    private String authorizationUrl;
    private String accessTokenRegex;
    private String expirationRegex;
    private String outputDir;
    private String modelPackage;
    /**
     * Filled lazily by getModelTransformer and reused after that.
     */
    private ModelTransformer transformer;

    public RestConnectorFactory(File jsonSpec, String basePath, String connectorName, String accessTokenUrl, String authorizationUrl,
                                String accessTokenRegex, String expirationRegex, String outputDir, String modelPackage) {

        this.jsonSpec = jsonSpec;
        this.basePath = basePath;
        this.connectorName = connectorName;
        this.accessTokenUrl = accessTokenUrl;
        this.authorizationUrl = authorizationUrl;
        this.accessTokenRegex = accessTokenRegex;
        this.expirationRegex = expirationRegex;
        this.outputDir = outputDir;
        this.modelPackage = modelPackage;
    }

    /**
     * The four OAuth fields stay null, which turns off the OAuth enricher.
     */
    public RestConnectorFactory(File jsonSpec, String basePath, String connectorName, String outputDir, String modelPackage) {

        this.jsonSpec = jsonSpec;
        this.basePath = basePath;
        this.connectorName = connectorName;
        this.outputDir = outputDir;
        this.modelPackage = modelPackage;
    }

    @Override
    public ConnectorModel getModel() {
        return new RestConnectorModel();
    }

    @Override
    public ModelInitializer getModelInitializer() {
        // Every call builds a new initializer, which reads and parses the spec file again in its
        // constructor. A read failure comes out here as UncheckedIOException.
        return new RestModelInitializer(connectorName, jsonSpec, outputDir, modelPackage);
    }

    @Override
    public ModelTransformer getModelTransformer() {
        // The first call builds the transformer and later calls return that same instance.
        if (transformer == null) {
            transformer = new RestTransformer(jsonSpec);
        }
        return transformer;
    }

    @Override
    public List<EnricherVisitor> getEnrichers() {
        List<EnricherVisitor> enrichers = new ArrayList<EnricherVisitor>();
        // The payload enricher always comes first and any OAuth enricher follows it.
        enrichers.add(new DefaultPayloadEnricherVisitor());

        // Both URLs must be set. The two regexes are passed on as they are, even when null.
        if (accessTokenUrl != null && authorizationUrl != null) {
            enrichers.add(new OAuthEnricherVisitor(accessTokenUrl, authorizationUrl, accessTokenRegex, expirationRegex));
        }

        return enrichers;
    }

    @Override
    public ApiInterfaceSerializer getApiInterfaceSerializer() {
        return new RestApiInterfaceSerializer(basePath, connectorName);
    }
}
