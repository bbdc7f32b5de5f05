/*
 * Generates connection provider classes for a module's OAuth2 components, and generates none when
 * the module has no such components. Each provider gains fields for the component's callback and
 * authorization parameters and an AuthorizationCodeState field named state. It also gains getters
 * that read the access token, token secret, consumer key and consumer secret from that state, and
 * an AuthorizationCode annotation carrying the component's URLs, extraction expressions and
 * default scopes. The generated connect method hands those getter results to the client's setters,
 * then calls the component's post-authorization method if one is declared, while the generated
 * validate reports success. Fields carrying any OAuth annotation are kept out of the declared
 * configurables, and component sources are rewritten with the oauth-replacements.json rules.
 */
package org.mule.devkit.generation.extension.connection;

import java.util.Arrays;
import java.util.List;
import java.util.Objects;
import java.util.stream.Collectors;

import org.apache.commons.lang3.StringUtils;
import org.mule.api.annotations.Configurable;
import org.mule.api.annotations.oauth.OAuthAccessToken;
import org.mule.api.annotations.oauth.OAuthAccessTokenSecret;
import org.mule.api.annotations.oauth.OAuthCallbackParameter;
import org.mule.api.annotations.oauth.OAuthConsumerKey;
import org.mule.api.annotations.oauth.OAuthConsumerSecret;
import org.mule.api.annotations.oauth.OAuthScope;
import org.mule.devkit.generation.api.GenerationException;
import org.mule.devkit.generation.api.Product;
import org.mule.devkit.generation.extension.ExtensionGeneratorUtils;
import org.mule.devkit.generation.utils.SimpleReplacementStrategy;
import org.mule.devkit.model.Field;
import org.mule.devkit.model.code.AnnotationArrayMember;
import org.mule.devkit.model.code.ExpressionFactory;
import org.mule.devkit.model.code.GeneratedAnnotationUse;
import org.mule.devkit.model.code.GeneratedClass;
import org.mule.devkit.model.code.GeneratedField;
import org.mule.devkit.model.code.GeneratedMethod;
import org.mule.devkit.model.code.GeneratedVariable;
import org.mule.devkit.model.module.Module;
import org.mule.devkit.model.module.components.connection.ConnectionComponent;
import org.mule.devkit.model.module.components.connection.OAuth2Component;
import org.mule.devkit.model.module.oauth.OAuthAuthorizationParameter;
import org.mule.devkit.model.module.oauth.OAuthCallbackParameterField;
import org.mule.devkit.utils.NameUtils;
import org.mule.runtime.api.connection.ConnectionProvider;
import org.mule.runtime.api.connection.ConnectionValidationResult;
import org.mule.runtime.api.util.LazyValue;
import org.mule.runtime.extension.api.annotation.connectivity.oauth.AuthorizationCode;
import org.mule.runtime.extension.api.annotation.connectivity.oauth.OAuthCallbackValue;
import org.mule.runtime.extension.api.annotation.connectivity.oauth.OAuthParameter;
import org.mule.runtime.extension.api.annotation.param.Optional;
import org.mule.runtime.extension.api.annotation.param.display.Summary;
import org.mule.runtime.extension.api.connectivity.oauth.AuthorizationCodeState;

public class OAuthConnectionProviderGenerator extends AbstractConnectionProviderGenerator {


  public OAuthConnectionProviderGenerator(LazyValue<AnnotationArrayMember> annotationValue) {
    super(annotationValue);
  }

  /**
   * Declares that this generator needs the extension adapter product as input.
   */
  public List<Product> consumes() {
    return Arrays.asList(Product.EXTENSION_ADAPTER);
  }

  public List<Product> produces() {
    return Arrays.asList(Product.OAUTH_CONNECTION_PROVIDER);
  }

  @Override
  public boolean shouldGenerate(Module module) {
    // A module with an empty list of OAuth2 components gets no OAuth connection provider.
    return !module.manager().oauth2Components().isEmpty();
  }

  @Override
  protected void replaceSource(List<? extends ConnectionComponent> components) throws GenerationException {
    // The component sources are rewritten using the rules in oauth-replacements.json once all of
    // their providers exist.
    new SimpleReplacementStrategy(ctx(), Arrays.asList("oauth-replacements.json")).updatedOldSources(components);
  }

  @Override
  protected List<? extends ConnectionComponent> getAffectedComponents(Module module) {
    return module.manager().oauth2Components();
  }

  @Override
  protected GeneratedClass getConnectionProviderImplementingInterface(Module module, GeneratedClass connectionProviderClass, ConnectionComponent connectionComponent) {
    OAuth2Component oauthComponent = (OAuth2Component) connectionComponent;
    // Each callback parameter becomes a field annotated OAuthCallbackValue and each authorization
    // parameter a field annotated OAuthParameter, both with setter and getter, before the
    // interface is added.
    oauthComponent.getCallbackParameters().forEach(f -> fieldToOauthCallbackParameter(connectionProviderClass, f));
    oauthComponent.getAuthorizationParameters().forEach(authorizationParameter -> authParameterToField(connectionProviderClass, authorizationParameter));
    // ConnectionProvider is narrowed to the module's strategy base type, and the class is returned
    // for further building.
    return connectionProviderClass._implements(ref(ConnectionProvider.class).narrow(getStrategyBaseType(module)));
  }

  @Override
  protected void generateValidateMethodBody(Module module, ConnectionComponent connectionComponent, GeneratedMethod validate, GeneratedVariable connection) {
    // The generated validate returns ConnectionValidationResult.success() without inspecting the
    // connection, so validation of these providers always succeeds.
    validate.body()._return(ref(ConnectionValidationResult.class).staticInvoke("success"));
  }

  @Override
  protected void generateDisconnectMethodBody(Module module, ConnectionComponent connectionComponent, GeneratedMethod disconnect, GeneratedVariable connection) {

  }

  @Override
  protected void generateConnectExecutionOnClient(ConnectionComponent connectionComponent, GeneratedMethod connect, GeneratedVariable connectionClient, GeneratedClass connectionProviderClass) {
    OAuth2Component oauthComponent = (OAuth2Component) connectionComponent;

    // The state field must exist before generateParameters runs, because every token and consumer
    // getter it emits returns a call on this field; for example, the access token getter's body
    // becomes return state.getAccessToken().
    GeneratedField state = generateAuthorizationCodeStateField(connectionProviderClass);
    generateParameters(oauthComponent, connectionProviderClass, state);
    generateAuthorizationCodeAnnotation(oauthComponent, connectionProviderClass);

    // The inline comment goes into the connect body just before the optional post-authorization
    // call.
    connect.body().add(ExpressionFactory.inlineComment("Set Oauth parameters"));
    invokePostAuthorization(connect, connectionClient, oauthComponent);
  }

  private void invokePostAuthorization(GeneratedMethod connect, GeneratedVariable connectionClient, OAuth2Component oauthComponent) {
    // A component without a post-authorization method adds nothing here; otherwise that method is
    // called on the client by name, with no arguments passed.
    if (oauthComponent.getPostAuthorizationMethod() != null) {
      connect.body().add(ExpressionFactory.invoke(connectionClient, oauthComponent.getPostAuthorizationMethod().getName()));
    }
  }

  private void generateAuthorizationCodeAnnotation(OAuth2Component oAuth2Component, GeneratedClass oauthConnectionProviderClass) {
    GeneratedAnnotationUse annotationUse = oauthConnectionProviderClass.annotate(AuthorizationCode.class);
    // Each URL and expression is set only when it is not blank, so a null, empty or whitespace
    // value leaves that element unset in the generated annotation.
    annotateIfNotBlank(annotationUse, "accessTokenUrl", oAuth2Component.getAccessTokenUrl());
    annotateIfNotBlank(annotationUse, "authorizationUrl", oAuth2Component.getAuthorizationUrl());
    annotateIfNotBlank(annotationUse, "accessTokenExpr", oAuth2Component.getAccessTokenRegex());
    annotateIfNotBlank(annotationUse, "expirationExpr", oAuth2Component.getExpirationRegex());
    annotateIfNotBlank(annotationUse, "refreshTokenExpr", oAuth2Component.getRefreshTokenRegex());

    // defaultScopes comes from the scope field's default value, and it is set only when the
    // component has a scope field and that default is not blank.
    Field scopeField = oAuth2Component.getScopeField();
    if(scopeField != null)
      annotateIfNotBlank(annotationUse,"defaultScopes",scopeField.getDefaultValue());
  }

  private void annotateIfNotBlank(GeneratedAnnotationUse annotationUse, String paramName, String paramValue) {
    // StringUtils.isBlank accepts null, so no separate null check is needed here.
    if (!StringUtils.isBlank(paramValue))
      annotationUse.param(paramName, paramValue);

  }

  private GeneratedField generateAuthorizationCodeStateField(GeneratedClass oauth) {
    GeneratedField field = oauth.field(4, AuthorizationCodeState.class, "state");
    oauth.getter(field);
    return field;
  }

  private void generateParameters(OAuth2Component oAuth2Component, GeneratedClass oauth, GeneratedField state) {
    // The strings passed here name the AuthorizationCodeState methods the generated bodies call.
    // The getter names themselves are built by NameUtils.buildGetter from the component's field
    // names, the same way configureConnectionParameters builds the calls to them.
    generateGetterForField(oauth, state, oAuth2Component.getAccessTokenField(), "getAccessToken");
    generateGetterForField(oauth, state, oAuth2Component.getAccessTokenSecretField(), "getAccessTokenSecret");
    generateGetterForField(oauth, state, oAuth2Component.getConsumerSecretField(), "getConsumerSecret");
    generateGetterForField(oauth, state, oAuth2Component.getConsumerKeyField(), "getConsumerKey");
  }

  private void generateGetterForField(GeneratedClass oauth, GeneratedField state, Field field, String stateMethodGetter) {
    // A component that lacks one of these fields gets no getter for it, which matches the null
    // filter in configureConnectionParameters.
    if (field != null) {
      // The getter is named after the component's field, not after the state method, so a field
      // called token still returns state.getAccessToken() when it is the access token field.
      GeneratedMethod getter = oauth.method(1, String.class, NameUtils.buildGetter(field.getName()));
      getter.body()._return(state.invoke(stateMethodGetter));
    }
  }

  @Override
  protected List<Field> getDeclaredConfigurables(ConnectionComponent component) {
    // Only @Configurable fields are declared configurables, less those carrying any of the OAuth
    // annotations. Token and consumer values come from the authorization state, and callback,
    // authorization and scope values are handled by their own generated members.
    return component
        .asType()
        .getFields()
        .stream()
        .filter(f -> f.getAnnotation(OAuthConsumerKey.class) == null)
        .filter(f -> f.getAnnotation(Configurable.class) != null)
        .filter(f -> f.getAnnotation(OAuthConsumerSecret.class) == null)
        .filter(f -> f.getAnnotation(OAuthAccessToken.class) == null)
        .filter(f -> f.getAnnotation(OAuthAccessTokenSecret.class) == null)
        .filter(f -> f.getAnnotation(org.mule.api.annotations.oauth.OAuthAuthorizationParameter.class) == null)
        .filter(f -> f.getAnnotation(OAuthCallbackParameter.class) == null)
        .filter(f -> f.getAnnotation(OAuthScope.class) == null)
        .collect(Collectors.toList());
  }

  @Override
  protected void configureConnectionParameters(ConnectionComponent connectionComponent,
                                               GeneratedMethod connect,
                                               GeneratedVariable connectionClient) {
    OAuth2Component oauthComponent = (OAuth2Component) connectionComponent;
    // The values are handed over in the order access token, token secret, consumer key, consumer
    // secret. Any field the component does not declare is null and dropped, so at most four setter
    // calls are emitted.
    Arrays.asList(oauthComponent.getAccessTokenField(), oauthComponent.getAccessTokenSecretField(), oauthComponent.getConsumerKeyField(), oauthComponent.getConsumerSecretField())
        .stream()
        .filter(Objects::nonNull)
        .forEach(f -> {
          // Emits client.<setter>(<getter>()). The unqualified getter call targets the getter that
          // generateGetterForField added to the provider, so both methods must keep working from
          // the same set of fields.
          connect.body().invoke(connectionClient, ExtensionGeneratorUtils.getSetterName(f)).arg(ExpressionFactory.invoke(NameUtils.buildGetter(f.getName())));
        });
  }

  private GeneratedField fieldToOauthCallbackParameter(GeneratedClass configurationClass, OAuthCallbackParameterField field) {
    // The field takes the callback parameter's own type and name, and the OAuthCallbackValue
    // expression is copied unchanged from the component's field.
    GeneratedField extensionParameter = configurationClass.field(4, ref(field.asTypeMirror()), field.getName());
    GeneratedAnnotationUse annotationUse = extensionParameter.annotate(OAuthCallbackValue.class);
    annotationUse.param("expression", field.getExpression());
    // The Javadoc is copied first, then the accessors are added, and then the inherited
    // annotateParameter is applied to the new field.
    ExtensionGeneratorUtils.addJavaDoc(field, extensionParameter);
    generateSetAndGet(configurationClass, extensionParameter);
    annotateParameter(field, extensionParameter);

    return extensionParameter;
  }

  private GeneratedField authParameterToField(GeneratedClass configurationClass, OAuthAuthorizationParameter authAuthorizationParameter) {
    GeneratedField extensionParameter = configurationClass.field(4, ref(authAuthorizationParameter.getType().asTypeMirror()), authAuthorizationParameter.getName());
    extensionParameter.annotate(OAuthParameter.class);
    generateSetAndGet(configurationClass, extensionParameter);

    // Only optional parameters get Optional, carrying the parameter's default value; required ones
    // get no Optional annotation.
    if (authAuthorizationParameter.isOptional()) {
      GeneratedAnnotationUse optional = extensionParameter.annotate(Optional.class);
      optional.param("defaultValue", authAuthorizationParameter.getDefaultValue());
    }

    // A blank description adds no Summary annotation.
    if (!StringUtils.isBlank(authAuthorizationParameter.getDescription())) {
      GeneratedAnnotationUse summary = extensionParameter.annotate(Summary.class);
      summary.param("value", authAuthorizationParameter.getDescription());
    }

    return extensionParameter;
  }
}
