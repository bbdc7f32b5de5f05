package org.mule.devkit.model.module.components.connection;

/**
 * A configuration class without connection management or OAuth2.
 */
public interface ConfigurationComponent extends ConnectionComponent {
}
