/*
 * Holds the components one module refers to and answers which of them play each role. The
 * configuration classes are kept in one list and filtered by annotation on every query, so each
 * role query returns a newly built list. The exception handler and metadata categories are stored
 * and returned as given. ModuleImpl builds one instance lazily, and withHandler derives another
 * that shares the same lists.
 */
package org.mule.devkit.apt.model;

import com.google.common.base.Optional;

import java.util.ArrayList;
import java.util.List;

import org.mule.api.annotations.components.ConnectionManagement;
import org.mule.api.annotations.oauth.OAuth2;
import org.mule.devkit.model.module.ModuleComponentManager;
import org.mule.devkit.model.module.components.connection.ConfigurationComponent;
import org.mule.devkit.model.module.components.connection.ConnectionManagementComponent;
import org.mule.devkit.model.module.components.connection.OAuth2Component;
import org.mule.devkit.model.module.components.exceptionhandler.OnExceptionHandlerComponent;
import org.mule.devkit.model.module.components.metadatacategory.MetaDataCategoryComponent;

/**
 * Sorts the configuration classes by their annotation: @ConnectionManagement, @OAuth2, or neither
 * (a plain configuration).
 */
public class ComponentManagerImpl implements ModuleComponentManager {

    private final List<ComponentImpl> configurations;
    private final Optional<OnExceptionHandlerComponent> handler;
    /**
     * The category named on the module class itself; categories holds it first, followed by the
     * distinct categories of the processors.
     */
    private final Optional<MetaDataCategoryComponent> category;
    private final List<MetaDataCategoryComponent> categories;

    public ComponentManagerImpl(List<ComponentImpl> configurations, Optional<OnExceptionHandlerComponent> handler,
                                Optional<MetaDataCategoryComponent> category, List<MetaDataCategoryComponent> categories) {
        this.configurations = configurations;
        this.handler = handler;
        this.category = category;
        this.categories = categories;
    }

    /**
     * The same components with another handler.
     */
    public ComponentManagerImpl withHandler(Optional<OnExceptionHandlerComponent> otherHandler) {
        // The configuration and category lists are passed along, not copied, so both instances see
        // the same lists.
        return new ComponentManagerImpl(configurations, otherHandler, category, categories);
    }

    @Override
    public boolean hasConnectionManagement() {
        // Builds the filtered list and tests it; false when no configuration carries
        // @ConnectionManagement.
        return !connectionManagementComponents().isEmpty();
    }

    @Override
    public List<ConnectionManagementComponent> connectionManagementComponents() {
        List<ConnectionManagementComponent> components = new ArrayList<ConnectionManagementComponent>();
        for (ComponentImpl component : configurations) {
            // A class carrying both @ConnectionManagement and @OAuth2 appears here and also in
            // oauth2Components.
            if (component.getAnnotation(ConnectionManagement.class) != null) {
                components.add(component);
            }
        }
        return components;
    }

    @Override
    public List<ConfigurationComponent> configurationComponents() {
        List<ConfigurationComponent> components = new ArrayList<ConfigurationComponent>();
        for (ComponentImpl component : configurations) {
            // Only classes with neither annotation count as plain configurations: CfgConfig does,
            // while PoolConfig and OAuthConfig do not.
            if (component.getAnnotation(ConnectionManagement.class) == null && component.getAnnotation(OAuth2.class) == null) {
                components.add(component);
            }
        }
        return components;
    }

    @Override
    public List<OAuth2Component> oauth2Components() {
        List<OAuth2Component> components = new ArrayList<OAuth2Component>();
        for (ComponentImpl component : configurations) {
            if (component.getAnnotation(OAuth2.class) != null) {
                components.add(component);
            }
        }
        return components;
    }

    @Override
    public Optional<OAuth2Component> oauth2Component() {
        List<OAuth2Component> components = oauth2Components();
        // With several OAuth 2 configurations, the first in list order is returned.
        return components.isEmpty() ? Optional.<OAuth2Component>absent() : Optional.of(components.get(0));
    }

    @Override
    public Optional<OnExceptionHandlerComponent> handlerComponent() {
        return handler;
    }

    @Override
    public List<MetaDataCategoryComponent> metaDataCategoryComponents() {
        // Returned as stored, not copied.
        return categories;
    }

    @Override
    public Optional<MetaDataCategoryComponent> metaDataCategoryComponent() {
        return category;
    }
}
