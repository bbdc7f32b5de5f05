/*
 * Describes an OAuth2 configuration class through what it declares: the callback and authorization
 * parameters, the token and authorization URLs, the regular expressions, the credential and scope
 * fields, and a post-authorization method.
 */
package org.mule.devkit.model.module.components.connection;

import java.util.List;

import org.mule.devkit.model.Field;
import org.mule.devkit.model.Method;
import org.mule.devkit.model.module.oauth.OAuthAuthorizationParameter;
import org.mule.devkit.model.module.oauth.OAuthCallbackParameterField;

/**
 * A class annotated with @OAuth2. The methods returning a member give null when there is none.
 */
public interface OAuth2Component extends ConnectionComponent {

    List<OAuthCallbackParameterField> getCallbackParameters();

    List<OAuthAuthorizationParameter> getAuthorizationParameters();

    /**
     * Like every getter that returns a member, this gives null when the class declares no such
     * method.
     */
    Method getPostAuthorizationMethod();

    String getAccessTokenUrl();

    String getAuthorizationUrl();

    String getAccessTokenRegex();

    String getExpirationRegex();

    String getRefreshTokenRegex();

    Field getScopeField();

    Field getAccessTokenField();

    Field getAccessTokenSecretField();

    Field getConsumerSecretField();

    Field getConsumerKeyField();
}
