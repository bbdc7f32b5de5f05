/*
 * Obtains an OAuth access token with the username-password flow. connect stores every parameter,
 * builds a login service over an HTTP client configured with the proxy and timeout settings, and
 * sends a request carrying client id, secret, username, and password plus token. The returned
 * access token and instance url are stored, postAuthorization runs, and the config is registered
 * with the connection tracker. The access token doubles as the session id, and recreateSession
 * replays connect from the stored fields.
 */
package org.mule.modules.salesforce.config;

import org.apache.commons.lang.StringUtils;
import org.jetbrains.annotations.Nullable;
import org.mule.api.ConnectionException;
import org.mule.api.ConnectionExceptionCode;
import org.mule.modules.salesforce.HttpClientService;
import org.mule.modules.salesforce.config.login.AuthenticationContext;
import org.mule.modules.salesforce.config.login.BasicAuthRequest;
import org.mule.modules.salesforce.config.login.LoginService;
import org.mule.modules.salesforce.config.login.LoginServiceImpl;
import org.mule.modules.salesforce.config.tracking.ConnectionTracker;
import org.mule.modules.salesforce.exception.SalesforceException;
import org.mule.modules.salesforce.transport.transformer.JsonInputStreamToMap;
import org.slf4j.Logger;
import org.slf4j.LoggerFactory;

public class SalesforceOAuthUserPasswordConfig extends AbstractOAuthConfig {

    private static final Logger logger = LoggerFactory.getLogger(SalesforceOAuthUserPasswordConfig.class);

    /**
     * Shadows the parent's username, so getUsername returns the value given to the last connect.
     */
    private String username;
    private String password;
    private String consumerKey;
    private String consumerSecret;
    private String securityToken;
    private String tokenEndpoint;
    private boolean disableSessionInvalidation;

    public void connect(String consumerKey,
                        String consumerSecret,
                        String username,
                        String password,
                        String securityToken,
                        String tokenEndpoint,
                        boolean disableSessionInvalidation) throws ConnectionException {

        // All arguments are stored before login, so recreateSession can repeat the same call even
        // after a failed attempt.
        this.password = password;
        this.consumerKey = consumerKey;
        this.consumerSecret = consumerSecret;
        this.securityToken = securityToken;
        this.tokenEndpoint = tokenEndpoint;

        // A new HTTP client is built on each connect, so proxy or timeout changes made between
        // connects take effect.
        LoginService loginService = new LoginServiceImpl(new HttpClientService(getProxyHost(), getProxyPortAsInteger(), getProxyUsername(), getProxyPassword(),
                getConnectionTimeout(),getReadTimeout()), new JsonInputStreamToMap());
        try {
            this.username = username;
            this.disableSessionInvalidation = disableSessionInvalidation;
            AuthenticationContext authenticationContext = loginService.login(buildBasicAuthRequest(consumerKey, consumerSecret,
                    tokenEndpoint, username, password, securityToken));
            // postAuthorization and tracker registration happen only after a successful login has
            // stored the token and instance url.
            setOAuth2AccessToken(authenticationContext.getAccessToken());
            setOAuth2instanceId(authenticationContext.getInstanceUrl());
            postAuthorization();
            ConnectionTracker.getConnectionTracker().addConnectionToValidSession(this);
        } catch (Exception e) {
            logger.error("Failed establishing connection with salesforce", e);
            // Every failure, from the HTTP call through postAuthorization, is logged and rethrown
            // with a null code and a fixed message; the cause keeps the detail.
            throw new ConnectionException(null, null, "Failed establishing connection with salesforce", e);
        }
    }

    private BasicAuthRequest buildBasicAuthRequest(String consumerKey,
                                                   String consumerSecret,
                                                   String tokenEndpoint,
                                                   String username,
                                                   String password,
                                                   String securityToken) {
        BasicAuthRequest basicAuthRequest = new BasicAuthRequest();
        basicAuthRequest.setClientId(consumerKey);
        basicAuthRequest.setClientSecret(consumerSecret);
        basicAuthRequest.setUrl(tokenEndpoint);
        basicAuthRequest.setUsername(username);
        // A blank token (null, empty or whitespace) adds nothing, so "pw" with token "tk" becomes
        // "pwtk", and with "  " it stays "pw".
        basicAuthRequest.setPassword(password + (StringUtils.isBlank(securityToken) ? "" : securityToken));
        return basicAuthRequest;
    }

    public void validateConfiguration(String consumerKey,
                                      String consumerSecret,
                                      String username,
                                      String password,
                                      String securityToken,
                                      String tokenEndpoint,
                                      boolean disableSessionInvalidation) throws ConnectionException {
        // After connecting, only the Apex class configuration is checked; a SalesforceException
        // there maps to UNKNOWN.
        connect(consumerKey, consumerSecret, username, password, securityToken, tokenEndpoint, disableSessionInvalidation);
        try {
            validateApexClassesConfiguration();
        } catch (SalesforceException e) {
            throw new ConnectionException(ConnectionExceptionCode.UNKNOWN, null, e.getMessage(), e);
        }
    }

    @Override
    protected boolean isDisableSessionInvalidationActive() {
        return disableSessionInvalidation;
    }

    @Override
    @Nullable
    public String getSessionId() {
        // The OAuth access token serves as the session id.
        return this.getOAuth2AccessToken();
    }

    @Override
    public String getUsername() {
        return username;
    }

    @Override
    public void recreateSession() throws ConnectionException {
        // Destroys the current session, then logs in again with every stored connect argument.
        destroySession();
        connect(consumerKey, consumerSecret, username, password, securityToken, tokenEndpoint, disableSessionInvalidation);
    }
}
