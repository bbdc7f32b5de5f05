/*
 * Authenticates to Salesforce through the SOAP partner connector, using a username, password and
 * optional security token, or a session id that is given. connect stores the credentials and
 * checks the proxy settings. It then records the url, session id and service endpoint and checks
 * the API version derived from them. Finally it builds a ConnectorConfig and opens a
 * PartnerConnection, which is stored and registered with the connection tracker. Failures surface
 * as Mule ConnectionExceptions whose code comes from getExceptionCode, and recreateSession replays
 * connect from the stored credentials.
 */
package org.mule.modules.salesforce.config;

import com.sforce.soap.partner.Connector;
import com.sforce.soap.partner.PartnerConnection;
import com.sforce.soap.partner.fault.ApiFault;
import com.sforce.soap.partner.fault.LoginFault;
import com.sforce.ws.ConnectorConfig;

import java.net.UnknownHostException;

import javax.security.auth.login.CredentialExpiredException;

import org.apache.commons.lang.StringUtils;
import org.jetbrains.annotations.NotNull;
import org.jetbrains.annotations.Nullable;
import org.mule.api.ConnectionException;
import org.mule.api.ConnectionExceptionCode;
import org.mule.modules.salesforce.config.tracking.ConnectionTracker;
import org.mule.modules.salesforce.exception.SalesforceException;
import org.slf4j.Logger;
import org.slf4j.LoggerFactory;

public class SalesforceBasicAuthConfig extends AbstractConfig {

    private static final Logger logger = LoggerFactory.getLogger(SalesforceBasicAuthConfig.class);
    
    private String url;
    private String password;
    private String securityToken;
    private String serviceEndpoint;
    /**
     * When set, this takes precedence over the live connection's session id in getSessionId and is
     * passed into the connector config.
     */
    private String sessionId;
    private boolean disableSessionInvalidation;

    public String getUrl () {
    	return url;
    }

    public void setUrl (String url) {
    	this.url = url;
    }       

    public String getServiceEndpoint () {
    	return serviceEndpoint;
    }

    public void setServiceEndpoint (String serviceEndpoint) {
    	this.serviceEndpoint = serviceEndpoint;
    }       

    @Override
    @Nullable
    public String getSessionId (){
        // A configured session id wins; otherwise the id comes from the current connection's
        // config, and the result is null when neither exists.
        String result = null;
        if (this.sessionId != null) {
            result = sessionId;
        }
        if (sessionId == null && getPartnerConnection() != null && getPartnerConnection().getConfig() != null) {
            result = getPartnerConnection().getConfig().getSessionId();
        }
        return result;
    }

    public void setSessionId (String sessionId) {
            this.sessionId = sessionId;
    }       

    @Override
    public void destroySession() {
        super.destroySession();
    }

    @Override
    protected boolean isDisableSessionInvalidationActive() {
        return getDisableSessionInvalidation();
    }
    
    public void connect(String username, 
    					String password, 
    					String securityToken, 
    					String url, 
    					String sessionId, 
    					String serviceEndpoint) throws ConnectionException {
    	// Password and token are kept so recreateSession can call connect again with them.
    	this.password = password;
        this.securityToken = securityToken;
        setUsername(username);

        //Validate the proxy configuration is correct
        try {
            validateProxyConfiguration();
        } catch (SalesforceException e) {
            throw new ConnectionException(ConnectionExceptionCode.UNKNOWN, null, e.getMessage(), e);
        }
    	// These must be set before verifyApiVersion, because getApiVersion reads the service
    	// endpoint and url stored here.
    	initializeSessionOptionalMembers(url, sessionId, serviceEndpoint);

        verifyApiVersion();

    	// StringUtils.defaultString turns a null token into an empty string, so password "pw" with
    	// no token sends "pw", and with token "tk" it sends "pwtk".
    	ConnectorConfig config = buildConfig(url, username, password + StringUtils.defaultString(securityToken), sessionId);
    	try {
            PartnerConnection partnerConnection = establishConnection(config);
    		setPartnerConnection(partnerConnection);
            ConnectionTracker.getConnectionTracker().addConnectionToValidSession(this);
            logger.info(String.format("Successfully authenticated against Salesforce. Config: %s", this));
    	}
    	catch (Exception e) {
    		// establishConnection has already classified its failure (an UnknownHostException inside
    		// maps to UNKNOWN_HOST); other failures take the code of their cause.
    		ConnectionExceptionCode code = e instanceof ConnectionException ? ((ConnectionException) e).getCode() : getExceptionCode(e.getCause());
    		throw new ConnectionException(code, null, e.getMessage(), e);
    	}
    }

    public void validateConfiguration(String username,
                                      String password,
                                      String securityToken,
                                      String url,
                                      String sessionId,
                                      String serviceEndpoint) throws ConnectionException {
        // A successful connect is required first. The session and Apex class checks then run
        // against the new connection, and any SalesforceException they throw becomes a
        // ConnectionException with code UNKNOWN.
        connect(username, password, securityToken, url, sessionId, serviceEndpoint);
        try {
            validateCurrentSession();
            validateApexClassesConfiguration();
        } catch (SalesforceException e) {
            throw new ConnectionException(ConnectionExceptionCode.UNKNOWN, null, e.getMessage(), e);
        }
    }

    private void initializeSessionOptionalMembers(String url, String sessionId, String serviceEndpoint) {
        //Optional members
        setUrl(url);
        setSessionId(sessionId);
        setServiceEndpoint(serviceEndpoint);
    }

    /**
     * An ApiFault keeps its Salesforce fault code name alongside the mapped Mule code. A connector
     * ConnectionException is classified by its cause, so a wrapped UnknownHostException yields
     * UNKNOWN_HOST.
     */
    public PartnerConnection establishConnection(@NotNull ConnectorConfig connectorConfig) throws ConnectionException {
        logger.debug("Creating a Salesforce session using " + connectorConfig.getUsername());
        PartnerConnection partnerConnection;
        try {
            partnerConnection = Connector.newConnection(connectorConfig);
            logger.debug("Session established successfully at instance " + connectorConfig.getServiceEndpoint());
        } catch (ApiFault e) {
            throw new ConnectionException(getExceptionCode(e), e.getExceptionCode().name(), e.getExceptionMessage(), e);
        } catch (com.sforce.ws.ConnectionException e) {
            throw new ConnectionException(getExceptionCode(e.getCause()), null, e.getMessage(), e);
        }
        return partnerConnection;
    }

    @NotNull
    public ConnectionExceptionCode getExceptionCode(@NotNull Throwable exc) {
        // The checks are independent, so if a throwable matches several types the last match wins;
        // anything unmatched stays UNKNOWN.
        ConnectionExceptionCode result = ConnectionExceptionCode.UNKNOWN;
        if (exc instanceof UnknownHostException) {
            result = ConnectionExceptionCode.UNKNOWN_HOST;
        }
        if (exc instanceof LoginFault) {
            result = ConnectionExceptionCode.INCORRECT_CREDENTIALS;
        }
        if (exc instanceof CredentialExpiredException) {
            result = ConnectionExceptionCode.CREDENTIALS_EXPIRED;
        }
        return result;
    }

    @NotNull
    private ConnectorConfig buildConfig(@NotNull String endpoint, @NotNull String username, String password, String sessionId) throws ConnectionException {
    	ConnectorConfig result = new ConnectorConfig();
        result.setUsername(username);
        result.setPassword(password);
        // The same url serves as the login endpoint and the default service endpoint; a configured
        // service endpoint then replaces only the latter.
        result.setAuthEndpoint(endpoint);
        result.setServiceEndpoint(endpoint);
        if (getServiceEndpoint() != null) {
        	result.setServiceEndpoint(getServiceEndpoint());
        }
        initConnectionConfig(result, sessionId);
        return result;
    }

    private void initConnectionConfig(ConnectorConfig result, String sessionId) {
        // Base settings are applied first, then the session id, which may be null.
        super.initConnectionConfig(result);
        result.setSessionId(sessionId);
    }

    public Double computeApiVersion(@NotNull String url){
    	// Takes the text after the last slash, so a url ending in /u/45.0 yields 45.0, and a url
    	// with no slash is parsed whole. Anything Double.parseDouble rejects falls back to 47.0.
    	String apiVersionAsString = url.substring(url.lastIndexOf("/") + 1 );
    	Double apiVersion;
    	try{
    		apiVersion = Double.parseDouble(apiVersionAsString);
    	}
    	catch(Exception e){
            logger.warn("Unable to compute API version. Falling into default version: {}", 47.0, e);
    		apiVersion = 47.0;
        }
    	return apiVersion;
	}

	@Override
    public Double getApiVersion() {
    	// A configured service endpoint decides the version ahead of the login url.
    	if (getServiceEndpoint() != null) {
    		return computeApiVersion(getServiceEndpoint());
    	}
    	return computeApiVersion(getUrl());
    }

    @Override
    public void recreateSession() throws ConnectionException {
        // Reconnects with the stored credentials and url but passes a null session id and null
        // service endpoint. This clears both fields, so the new connection is built from the
        // credentials and url alone.
        destroySession();
        connect(getUsername(), this.password, this.securityToken, url, null, null);
    }

    public boolean getDisableSessionInvalidation() {
        return disableSessionInvalidation;
    }

    public void setDisableSessionInvalidation(boolean disableSessionInvalidation) {
        this.disableSessionInvalidation = disableSessionInvalidation;
    }
}
