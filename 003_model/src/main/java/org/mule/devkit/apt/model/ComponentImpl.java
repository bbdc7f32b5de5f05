/*
 * Presents one annotated class as a configuration, connection-management, OAuth 2,
 * exception-handler or metadata-category component. Each query reads the class again: class-level
 * values come through getAnnotation, and members come through the inherited field, fields and
 * method lookups, keyed by annotation type. ComponentImpl adds no fields of its own. Which
 * interface a caller may rely on depends on the class's annotations, so the OAuth getters are
 * meant only for classes carrying @OAuth2.
 */
package org.mule.devkit.apt.model;

import com.google.common.base.Optional;

import java.util.ArrayList;
import java.util.List;

import javax.annotation.processing.ProcessingEnvironment;
import javax.lang.model.element.AnnotationMirror;
import javax.lang.model.element.TypeElement;
import javax.lang.model.element.VariableElement;
import javax.lang.model.util.ElementFilter;

import org.mule.api.annotations.Configurable;
import org.mule.api.annotations.Connect;
import org.mule.api.annotations.Disconnect;
import org.mule.api.annotations.Handle;
import org.mule.api.annotations.MetaDataKeyRetriever;
import org.mule.api.annotations.MetaDataOutputRetriever;
import org.mule.api.annotations.MetaDataRetriever;
import org.mule.api.annotations.ValidateConnection;
import org.mule.api.annotations.components.Configuration;
import org.mule.api.annotations.components.ConnectionManagement;
import org.mule.api.annotations.oauth.OAuth2;
import org.mule.api.annotations.oauth.OAuthAccessToken;
import org.mule.api.annotations.oauth.OAuthAccessTokenSecret;
import org.mule.api.annotations.oauth.OAuthAuthorizationParameter;
import org.mule.api.annotations.oauth.OAuthCallbackParameter;
import org.mule.api.annotations.oauth.OAuthConsumerKey;
import org.mule.api.annotations.oauth.OAuthConsumerSecret;
import org.mule.api.annotations.oauth.OAuthPostAuthorization;
import org.mule.api.annotations.oauth.OAuthScope;
import org.mule.devkit.model.Field;
import org.mule.devkit.model.Method;
import org.mule.devkit.model.Type;
import org.mule.devkit.model.module.ConnectMethod;
import org.mule.devkit.model.module.components.connection.ConfigurationComponent;
import org.mule.devkit.model.module.components.connection.ConnectionManagementComponent;
import org.mule.devkit.model.module.components.connection.OAuth2Component;
import org.mule.devkit.model.module.components.exceptionhandler.OnExceptionHandlerComponent;
import org.mule.devkit.model.module.components.metadatacategory.MetaDataCategoryComponent;
import org.mule.devkit.model.module.oauth.OAuthCallbackParameterField;

/**
 * A class a module names: its configuration, exception handler or metadata category. One wrapper
 * answers for every kind; the component manager sorts the configurations by their annotation.
 */
public class ComponentImpl extends TypeImpl implements ConfigurationComponent, ConnectionManagementComponent, OAuth2Component,
        OnExceptionHandlerComponent, MetaDataCategoryComponent {

    public ComponentImpl(TypeElement element, ProcessingEnvironment env) {
        super(element, env);
    }

    /**
     * The config element name of a configuration, when it gives one; else the simple name.
     */
    @Override
    public String getName() {
        ConnectionManagement connectionManagement = getAnnotation(ConnectionManagement.class);
        Configuration configuration = getAnnotation(Configuration.class);
        // @ConnectionManagement takes precedence over @Configuration when both are present; with
        // neither, the alias is the empty string.
        String alias = connectionManagement != null ? connectionManagement.configElementName()
                : configuration != null ? configuration.configElementName() : "";
        // E.g. CfgConfig declares configElementName "cfg" and so is named "cfg"; an empty alias
        // falls back to the simple class name.
        return alias.isEmpty() ? super.getName() : alias;
    }

    @Override
    public List<Field> getConfigurableFields() {
        List<Field> fields = new ArrayList<Field>();
        // Climbs from this class through each superclass until getSuperClass returns null,
        // collecting the @Configurable fields at every level.
        for (Type type = this; type != null; type = type.getSuperClass()) {
            // Inserting at index 0 puts ancestors first: for B extends A, B contributes [b], then
            // A's [a] is prepended, giving [a, b].
            fields.addAll(0, type.getFieldsAnnotatedWith(Configurable.class));
        }
        return fields;
    }

    @Override
    public ConnectMethod getConnectMethod() {
        return method(Connect.class);
    }

    @Override
    public Method getDisconnectMethod() {
        return method(Disconnect.class);
    }

    @Override
    public Method getValidateConnectionMethod() {
        return method(ValidateConnection.class);
    }

    @Override
    public List<OAuthCallbackParameterField> getCallbackParameters() {
        // Copied into a new list, so callers may change the result without altering what the
        // fields lookup returned.
        return new ArrayList<OAuthCallbackParameterField>(fields(OAuthCallbackParameter.class));
    }

    @Override
    public List<org.mule.devkit.model.module.oauth.OAuthAuthorizationParameter> getAuthorizationParameters() {
        return new ArrayList<org.mule.devkit.model.module.oauth.OAuthAuthorizationParameter>(fields(OAuthAuthorizationParameter.class));
    }

    @Override
    public Method getPostAuthorizationMethod() {
        return method(OAuthPostAuthorization.class);
    }

    @Override
    public String getAccessTokenUrl() {
        // Precondition for the five URL and regex getters: the class carries @OAuth2, since
        // otherwise getAnnotation returns null and the call throws NullPointerException.
        return getAnnotation(OAuth2.class).accessTokenUrl();
    }

    @Override
    public String getAuthorizationUrl() {
        return getAnnotation(OAuth2.class).authorizationUrl();
    }

    @Override
    public String getAccessTokenRegex() {
        return getAnnotation(OAuth2.class).accessTokenRegex();
    }

    @Override
    public String getExpirationRegex() {
        return getAnnotation(OAuth2.class).expirationRegex();
    }

    @Override
    public String getRefreshTokenRegex() {
        return getAnnotation(OAuth2.class).refreshTokenRegex();
    }

    @Override
    public Field getScopeField() {
        // In OAuthConfig each OAuth role has exactly one field: scope for the scope, consumerKey
        // for the consumer key and accessToken for the access token.
        return field(OAuthScope.class);
    }

    @Override
    public Field getAccessTokenField() {
        return field(OAuthAccessToken.class);
    }

    @Override
    public Field getAccessTokenSecretField() {
        // OAuthConfig marks no field with @OAuthAccessTokenSecret or @OAuthConsumerSecret, so for
        // it these two lookups find nothing.
        return field(OAuthAccessTokenSecret.class);
    }

    @Override
    public Field getConsumerSecretField() {
        return field(OAuthConsumerSecret.class);
    }

    @Override
    public Field getConsumerKeyField() {
        return field(OAuthConsumerKey.class);
    }

    @Override
    public Method getExceptionHandle() {
        // For PoolHandler this is handle(Exception).
        return method(Handle.class);
    }

    @Override
    public Method getMetaDataRetrieverMethod() {
        // The three metadata lookups serve category classes; CfgCategory has only
        // @MetaDataRetriever, on describe(MetaDataKey).
        return method(MetaDataRetriever.class);
    }

    @Override
    public Method getMetaDataKeyRetrieverMethod() {
        return method(MetaDataKeyRetriever.class);
    }

    @Override
    public Method getMetaDataOutputRetrieverMethod() {
        return method(MetaDataOutputRetriever.class);
    }

    /**
     * The field marked {@code javax.inject.Inject}, matched by name.
     */
    @Override
    public Optional<Field> getInjectedConnector() {
        // Scans only the fields declared in this class, not inherited ones, and returns the first
        // carrying the annotation in enclosed-element order.
        for (VariableElement field : ElementFilter.fieldsIn(element.getEnclosedElements())) {
            for (AnnotationMirror annotation : field.getAnnotationMirrors()) {
                // The annotation type's string form is compared with the qualified name, so an
                // Inject annotation from another package does not match.
                if (annotation.getAnnotationType().toString().equals("javax.inject.Inject")) {
                    return Optional.<Field>of(new FieldImpl(field, env));
                }
            }
        }
        // Absent when no own field carries it, including for a class with no fields at all.
        return Optional.absent();
    }
}
