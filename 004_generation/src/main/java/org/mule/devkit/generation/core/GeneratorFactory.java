/*
 * Supplies the parts of a generation run: the connector model, its initializer and transformer,
 * the enricher visitors and the API interface serializer.
 */
package org.mule.devkit.generation.core;

import java.util.List;

import org.mule.devkit.generation.core.domain.ConnectorModel;

public interface GeneratorFactory {
    ConnectorModel getModel();

    ModelInitializer getModelInitializer();

    ModelTransformer getModelTransformer();

    List<EnricherVisitor> getEnrichers();

    ApiInterfaceSerializer getApiInterfaceSerializer();
}
