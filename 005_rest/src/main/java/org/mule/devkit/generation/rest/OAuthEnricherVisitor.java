/*
 * Adds OAuth 2 support to a generated connector class. visit puts an @OAuth2 annotation on the
 * class, filled from the four values given to the constructor. It then adds private String fields
 * for the consumer key, consumer secret and access token, each with a getter and setter. The code
 * model is taken from the visited class on every visit and passed to the field-building helper.
 */
package org.mule.devkit.generation.rest;

import org.mule.api.annotations.Configurable;
import org.mule.api.annotations.oauth.OAuth2;
import org.mule.api.annotations.oauth.OAuthAccessToken;
import org.mule.api.annotations.oauth.OAuthConsumerKey;
import org.mule.api.annotations.oauth.OAuthConsumerSecret;
import org.mule.devkit.generation.core.DefaultEnricherVisitor;
import org.mule.devkit.model.code.CodeModel;
import org.mule.devkit.model.code.GeneratedAnnotationUse;
import org.mule.devkit.model.code.GeneratedClass;
import org.mule.devkit.model.code.GeneratedField;

public class OAuthEnricherVisitor extends DefaultEnricherVisitor {

    private String accessTokenUrl;
    private String authorizationUrl;
    private String accessTokenRegex;
    private String expirationRegex;

    /**
     * Overwritten on every visit with the owner of the class being visited.
     */
    private CodeModel codeModel;

    public OAuthEnricherVisitor(String accessTokenUrl, String authorizationUrl, String accessTokenRegex, String expirationRegex) {
        this.accessTokenUrl = accessTokenUrl;
        this.authorizationUrl = authorizationUrl;
        this.accessTokenRegex = accessTokenRegex;
        this.expirationRegex = expirationRegex;
    }

    @Override
    public void visit(GeneratedClass connector) {
        codeModel = connector.owner();
        // The class annotation is added before the fields, so it holds whether or not field
        // generation succeeds.
        GeneratedAnnotationUse oauthAnnotation = connector.annotate(codeModel.ref(OAuth2.class));
        oauthAnnotation.param("accessTokenUrl", accessTokenUrl);
        oauthAnnotation.param("authorizationUrl", authorizationUrl);
        oauthAnnotation.param("accessTokenRegex", accessTokenRegex);
        oauthAnnotation.param("expirationRegex", expirationRegex);
        generateOAuthFieldsGetterAndSetter(codeModel, connector);
    }

    private void generateOAuthFieldsGetterAndSetter(CodeModel cm, GeneratedClass connectorClass) {

        // modifier flag 4 = private
        GeneratedField consumerKey = connectorClass.field(4, cm.ref(String.class), "consumerKey");
        consumerKey.annotate(cm.ref(Configurable.class));
        consumerKey.annotate(cm.ref(OAuthConsumerKey.class));
        consumerKey.javadoc().append("Your application's client identifier (consumer key in Remote Access Detail).");
        // The getter and setter are generated from the field, so they follow its String type and
        // name.
        connectorClass.getter(consumerKey);
        connectorClass.setter(consumerKey);

        GeneratedField consumerSecret = connectorClass.field(4, cm.ref(String.class), "consumerSecret");
        consumerSecret.annotate(cm.ref(Configurable.class));
        consumerSecret.annotate(cm.ref(OAuthConsumerSecret.class));
        consumerSecret.javadoc().append("Your application's client secret (consumer secret in Remote Access Detail).");
        connectorClass.getter(consumerSecret);
        connectorClass.setter(consumerSecret);

        GeneratedField accessToken = connectorClass.field(4, cm.ref(String.class), "accessToken");
        accessToken.annotate(cm.ref(OAuthAccessToken.class));
        connectorClass.getter(accessToken);
        connectorClass.setter(accessToken);
    }
}
