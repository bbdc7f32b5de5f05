package org.mule.modules.salesforce.config;

import com.sforce.soap.partner.Connector;
import com.sforce.ws.ConnectorConfig;

/**
 * A strategy that signs in through the OAuth token endpoint: the access token it gets is the
 * session id of a partner connection to the instance the endpoint names.
 */
public abstract class AbstractOAuthConfig extends AbstractConfig {

    private static final String SOAP_PATH = "/services/Soap/u/";

    private String oAuth2AccessToken;
    private String oAuth2instanceId;
    private Double apiVersion = 47.0;

    public String getOAuth2AccessToken() {
        return oAuth2AccessToken;
    }

    public void setOAuth2AccessToken(String oAuth2AccessToken) {
        this.oAuth2AccessToken = oAuth2AccessToken;
    }

    /**
     * The instance URL the token endpoint returned.
     */
    public String getOAuth2instanceId() {
        return oAuth2instanceId;
    }

    public void setOAuth2instanceId(String oAuth2instanceId) {
        this.oAuth2instanceId = oAuth2instanceId;
    }

    @Override
    public Double getApiVersion() {
        return apiVersion;
    }

    public void setApiVersion(Double apiVersion) {
        this.apiVersion = apiVersion;
    }

    /**
     * Builds the partner connection from the access token and the instance URL, without a login
     * call.
     */
    public void postAuthorization() throws Exception {
        verifyApiVersion();
        ConnectorConfig config = new ConnectorConfig();
        config.setSessionId(oAuth2AccessToken);
        config.setServiceEndpoint(oAuth2instanceId + SOAP_PATH + getApiVersion());
        initConnectionConfig(config);
        setPartnerConnection(Connector.newConnection(config));
    }
}
