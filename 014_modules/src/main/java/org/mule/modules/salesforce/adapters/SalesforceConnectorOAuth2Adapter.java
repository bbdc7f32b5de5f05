/*
 * Adds OAuth2 token handling to the Salesforce process adapter. Building the authorize URL,
 * fetching a token and refreshing it are all delegated to the OAuth2Manager given to the
 * constructor, and the fetch and refresh calls pass this adapter itself. The access token,
 * consumer key and consumer secret live in the SalesforceOAuth2Config that the constructor
 * installs, not in fields, so each of their accessors casts getConfig() back to that type. The
 * regex getters expose patterns for the access_token, refresh_token and expires_in values of a
 * JSON token response and for the code in the callback query. Expiry is held as a Date that reset
 * clears together with the verifier and the access token.
 */
package org.mule.modules.salesforce.adapters;

import java.util.Date;
import java.util.HashSet;
import java.util.Map;
import java.util.Set;
import java.util.regex.Pattern;

import org.apache.log4j.Logger;
import org.mule.api.MuleContext;
import org.mule.api.devkit.ProcessTemplate;
import org.mule.api.lifecycle.InitialisationException;
import org.mule.common.security.oauth.AuthorizationParameter;
import org.mule.common.security.oauth.exception.NotAuthorizedException;
import org.mule.common.security.oauth.exception.UnableToAcquireAccessTokenException;
import org.mule.modules.salesforce.SalesforceOAuthDisplay;
import org.mule.modules.salesforce.SalesforceOAuthImmediate;
import org.mule.modules.salesforce.SalesforceOAuthPrompt;
import org.mule.modules.salesforce.config.SalesforceOAuth2Config;
import org.mule.modules.salesforce.generated.adapters.SalesforceConnectorCapabilitiesAdapter;
import org.mule.modules.salesforce.generated.adapters.SalesforceConnectorProcessAdapter;
import org.mule.security.oauth.OAuth2Adapter;
import org.mule.security.oauth.OAuth2Manager;
import org.mule.security.oauth.OnNoTokenPolicy;

/**
 * A {@code SalesforceConnectorOAuth2Adapter} extends the {@link SalesforceConnector} to add
 * OAuth2 capabilities to the original class.
 */
public class SalesforceConnectorOAuth2Adapter extends SalesforceConnectorProcessAdapter implements OAuth2Adapter {

	private OAuth2Manager<OAuth2Adapter> oauthManager;
    /**
     * Group 1 is the quoted value, matched lazily up to the first following quote, so
     * "access_token" : "abc" gives abc. A value containing '&' does not match.
     */
    private static final Pattern ACCESS_CODE_PATTERN = Pattern.compile("\"access_token\"\\s*:\\s*\"([^&]+?)\"");
    private static final Pattern REFRESH_TOKEN_PATTERN = Pattern.compile("\"refresh_token\"\\s*:\\s*\"([^&]+?)\"");
    /**
     * Captures an unquoted value up to the next comma, so "expires_in": 3600, gives 3600. If
     * expires_in is the last field and has no trailing comma, nothing matches.
     */
    private static final Pattern EXPIRATION_TIME_PATTERN = Pattern.compile("\"expires_in\"\\s*:\\s*([^&]+?),");
    /**
     * Captures the authorization code from the callback's query string, up to the next '&'. From
     * code=abc&state=x, group 1 is abc.
     */
    private static final Pattern VERIFIER_PATTERN = Pattern.compile("code=([^&]+)");
    private String name;
    private OnNoTokenPolicy onNoTokenPolicy;
    private String oauthVerifier;
    private String refreshToken;
    public String redirectUri;
    private String authorizationUrl = null;
    private String accessTokenUrl = null;
    /**
     * Null means no expiry is known, and hasTokenExpired then reports the token as not expired.
     */
    private Date expiration;
    private static final Logger LOGGER = Logger.getLogger(SalesforceConnectorOAuth2Adapter.class);

    public SalesforceConnectorOAuth2Adapter(OAuth2Manager<OAuth2Adapter> oauthManager) {
        this.oauthManager = oauthManager;
        // Installing this config here is what lets every later cast of getConfig() to
        // SalesforceOAuth2Config succeed. Replacing it with another config type would make those
        // casts throw ClassCastException.
        setConfig(new SalesforceOAuth2Config());
    }

    /**
     * Hands the context to the config first and only then to the superclass.
     */
    @Override
    public void setMuleContext(MuleContext muleContext) {
        ((SalesforceOAuth2Config) super.getConfig()).setMuleContext(muleContext);
        super.setMuleContext(muleContext);
    }

    public Pattern getAccessCodePattern() {
        return SalesforceConnectorOAuth2Adapter.ACCESS_CODE_PATTERN;
    }

    public Pattern getRefreshTokenPattern() {
        return SalesforceConnectorOAuth2Adapter.REFRESH_TOKEN_PATTERN;
    }

    public Pattern getExpirationTimePattern() {
        return SalesforceConnectorOAuth2Adapter.EXPIRATION_TIME_PATTERN;
    }

    public String getName() {
        return name;
    }

    public void setName(String value) {
        name = value;
    }

    public OnNoTokenPolicy getOnNoTokenPolicy() {
        return onNoTokenPolicy;
    }

    @Override
    public void setOnNoTokenPolicy(OnNoTokenPolicy value) {
        onNoTokenPolicy = value;
    }

    public String getOauthVerifier() {
        return oauthVerifier;
    }

    public void setOauthVerifier(String value) {
        oauthVerifier = value;
    }

    public String getRefreshToken() {
        return refreshToken;
    }

    public void setRefreshToken(String value) {
        refreshToken = value;
    }

    public void setAuthorizationUrl(String value) {
        authorizationUrl = value;
    }

    public String getAuthorizationUrl() {
        return authorizationUrl;
    }

    public void setAccessTokenUrl(String value) {
        accessTokenUrl = value;
    }

    public String getAccessTokenUrl() {
        return accessTokenUrl;
    }

    public void setExpiration(Date value) {
        expiration = value;
    }

    @Override
    public void initialise() throws InitialisationException {
        super.initialise();
    }

    public String authorize(Map<String, String> extraParameters, String authorizationUrl, String redirectUri) {
        return oauthManager.buildAuthorizeUrl(extraParameters, authorizationUrl, redirectUri);
    }

    public void fetchAccessToken(String redirectUri) throws UnableToAcquireAccessTokenException {
        oauthManager.fetchAccessToken(this, redirectUri);
    }

    public void refreshAccessToken(String accessTokenId) throws UnableToAcquireAccessTokenException {
        oauthManager.refreshAccessToken(this, accessTokenId);
    }

    /**
     * Returns false while no expiration has been set. It returns true only once the stored instant
     * is strictly before the current time.
     */
    public boolean hasTokenExpired() {
        return expiration != null && expiration.before(new Date());
    }

    /**
     * Clears the expiration, the verifier and the access token, which puts hasBeenAuthorized back
     * into its throwing state. The refresh token and the consumer credentials are left as they
     * are.
     */
    public void reset() {
        expiration = null;
        oauthVerifier = null;
        setAccessToken(null);
    }

    /**
     * Checks only that an access token is present, not whether it has expired.
     */
    public void hasBeenAuthorized() throws NotAuthorizedException {
        if (getAccessToken() == null) {
            throw new NotAuthorizedException("This connector has not yet been authorized, please authorize by calling \"authorize\".");
        }
    }

    /**
     * Each call builds a new HashSet, so a caller can change the result without affecting later
     * calls. Iteration order over the three parameters is not fixed.
     */
    public Set<AuthorizationParameter<?>> getAuthorizationParameters() {
        final AuthorizationParameter<String> display = new AuthorizationParameter("display", "Tailors the login page to the user's device type.", false, "", SalesforceOAuthDisplay.class);
        final AuthorizationParameter<String> immediate = new AuthorizationParameter("immediate", "Avoid interacting with the user.", true, "FALSE", SalesforceOAuthImmediate.class);
        final AuthorizationParameter<String> prompt = new AuthorizationParameter("prompt", "Specifies how the authorization server prompts the user for reauthentication and reapproval.", true, "", SalesforceOAuthPrompt.class);
        final Set<AuthorizationParameter<?>> result = new HashSet<AuthorizationParameter<?>>();
        result.add(display);
        result.add(immediate);
        result.add(prompt);
        return result;
    }

    public String getConsumerKey() {
        return ((SalesforceOAuth2Config) super.getConfig()).getConsumerKey();
    }

    public void setConsumerKey(String value) {
        ((SalesforceOAuth2Config) super.getConfig()).setConsumerKey(value);
    }

    public String getConsumerSecret() {
        return ((SalesforceOAuth2Config) super.getConfig()).getConsumerSecret();
    }

    public void setConsumerSecret(String value) {
        ((SalesforceOAuth2Config) super.getConfig()).setConsumerSecret(value);
    }

    /**
     * Reads through to the config and stays null until a token is set, which is what
     * hasBeenAuthorized tests.
     */
    public String getAccessToken() {
        return ((SalesforceOAuth2Config) super.getConfig()).getAccessToken();
    }

    public void setAccessToken(String value) {
        ((SalesforceOAuth2Config) super.getConfig()).setAccessToken(value);
    }

    public String getScope() {
        return "";
    }

    public void postAuth() throws Exception {
        ((SalesforceOAuth2Config) super.getConfig()).postAuthorize();
    }

    @Override
    public <P>ProcessTemplate<P, SalesforceConnectorCapabilitiesAdapter> getProcessTemplate() {
        throw new RuntimeException();
    }

    /**
     * Returns the source text of the same compiled patterns, so the string form and the Pattern
     * form cannot drift apart.
     */
    public String getAccessTokenRegex() {
        return ACCESS_CODE_PATTERN.pattern();
    }

    public String getExpirationRegex() {
        return EXPIRATION_TIME_PATTERN.pattern();
    }

    public String getRefreshTokenRegex() {
        return REFRESH_TOKEN_PATTERN.pattern();
    }

    public String getVerifierRegex() {
        return VERIFIER_PATTERN.pattern();
    }
}
