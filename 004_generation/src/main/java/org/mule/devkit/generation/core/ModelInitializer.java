/*
 * Prepares a connector model and returns the model to use afterwards.
 */
package org.mule.devkit.generation.core;

import org.mule.devkit.generation.core.domain.ConnectorModel;

public interface ModelInitializer {
    ConnectorModel initialize(ConnectorModel model);
}
