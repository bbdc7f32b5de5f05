package org.mule.devkit.model.module;

import com.google.common.base.Optional;

import java.util.List;

import org.mule.devkit.model.module.components.connection.ConfigurationComponent;
import org.mule.devkit.model.module.components.connection.ConnectionManagementComponent;
import org.mule.devkit.model.module.components.connection.OAuth2Component;
import org.mule.devkit.model.module.components.exceptionhandler.OnExceptionHandlerComponent;
import org.mule.devkit.model.module.components.metadatacategory.MetaDataCategoryComponent;

/**
 * The components of a module: the class of its @Config field by kind (connection management, OAuth2,
 * plain configuration), its exception handler and its metadata categories.
 */
public interface ModuleComponentManager {

    boolean hasConnectionManagement();

    List<ConnectionManagementComponent> connectionManagementComponents();

    /**
     * Configuration components without connection management or OAuth2.
     */
    List<ConfigurationComponent> configurationComponents();

    List<OAuth2Component> oauth2Components();

    Optional<OAuth2Component> oauth2Component();

    /**
     * The handler of the module, or of the processor this manager was asked from.
     */
    Optional<OnExceptionHandlerComponent> handlerComponent();

    /**
     * The categories of the module and of its processors, each once.
     */
    List<MetaDataCategoryComponent> metaDataCategoryComponents();

    /**
     * The module's own category, the default of its processors.
     */
    Optional<MetaDataCategoryComponent> metaDataCategoryComponent();
}
