/*
 * Produces the API interfaces that describe a connector.
 */
package org.mule.devkit.generation.core;

import java.util.List;

import org.mule.devkit.generation.core.domain.ApiInterface;

public interface ModelTransformer {
    List<ApiInterface> getApiInterfaces();
}
