/*
 * Obtains an OAuth2 access token with the username-password grant. login builds five form fields
 * from the request and posts them, with a form-urlencoded Content-Type header, to the request's
 * URL through the HTTP client service. It then turns the response stream into a map with the
 * injected transformer and copies the token fields into a new AuthenticationContext. A map
 * containing an "error" key ends in InvalidLoginException carrying the whole map. IO failures and
 * unparsable bodies become LoginException, and the instance keeps no per-call state beyond its two
 * collaborators.
 */
package org.mule.modules.salesforce.config.login;

import java.io.IOException;
import java.io.InputStream;
import java.util.Date;
import java.util.HashMap;
import java.util.Map;

import org.apache.http.NameValuePair;
import org.apache.http.message.BasicNameValuePair;
import org.jetbrains.annotations.NotNull;
import org.mule.modules.salesforce.HttpClientService;
import org.mule.modules.salesforce.config.login.exception.InvalidLoginException;
import org.mule.modules.salesforce.config.login.exception.LoginException;
import org.mule.modules.salesforce.transport.transformer.Transformer;
import org.mule.modules.salesforce.transport.transformer.exception.TransformException;
import org.slf4j.Logger;
import org.slf4j.LoggerFactory;

public class LoginServiceImpl implements LoginService {

    private static final Logger logger = LoggerFactory.getLogger(LoginServiceImpl.class);

    /**
     * Value of the Content-Type header sent on every login; the charset tells the server the form
     * body is UTF-8.
     */
    private static final String APPLICATION_X_FORM = "application/x-www-form-urlencoded;charset=UTF-8";
    private static final String CONTENT_TYPE_HEADER = "Content-Type";

    private HttpClientService httpClientService;

    /**
     * Turns the raw response body into a key/value map; processResponseStream wraps its
     * TransformException in LoginException.
     */
    private Transformer<InputStream, Map<String, Object>> inputStreamToMapTransformer;

    public LoginServiceImpl(@NotNull HttpClientService httpClientService, @NotNull Transformer<InputStream, Map<String, Object>> inputStreamToMapTransformer) {
        this.httpClientService = httpClientService;
        this.inputStreamToMapTransformer = inputStreamToMapTransformer;
    }

    @NotNull
    @Override
    public AuthenticationContext login(@NotNull BasicAuthRequest basicAuthRequest) throws LoginException {
        // The body is built before the try block, so it is not covered by the IOException handler
        // below.
        NameValuePair[] basicAuthRequestBody = computeRequestParams(basicAuthRequest);
        try {
            logger.debug("Requesting an OAuth2 Access Token with OAuth2-Username-Password (a.k.a login)");
            Map<String, String> headers = getLoginHeaders();
            InputStream responseStream = httpClientService.sendPost(basicAuthRequest.getUrl(), basicAuthRequestBody, headers, null);
            // Each value read later in getBasicAuthResponse comes from this map, so its keys must
            // match the names used there.
            Map<String, Object> responseAsMap = processResponseStream(responseStream);
            AuthenticationContext authenticationContext = getBasicAuthResponse(responseAsMap);
            logger.debug("OAuth2 Access Token acquired.");
            return authenticationContext;
        } catch (IOException e) {
            logger.error("Error occurred while trying to login with OAuth2-Username-Password.", e);
            // The new LoginException is built from the message alone, so the stack trace survives
            // only in the log line above.
            throw new LoginException(e.getMessage());
        }
    }

    private Map<String, String> getLoginHeaders() {
        Map<String, String> headers = new HashMap<>();
        headers.put(CONTENT_TYPE_HEADER, APPLICATION_X_FORM);
        return headers;
    }

    private AuthenticationContext getBasicAuthResponse(Map<String, Object> responseAsMap) throws LoginException {
        // The error check runs before any field is read, so an error response never produces a
        // partial AuthenticationContext.
        if (responseAsMap.containsKey("error")) {
            // The called method always throws, so nothing below runs when "error" is present.
            processHttpInvalidStatusCodeException(responseAsMap);
        }
        AuthenticationContext authenticationContext = new AuthenticationContext();
        // Each value is cast to String: a missing key leaves the field null, and a non-String
        // value throws ClassCastException.
        authenticationContext.setId((String) responseAsMap.get("id"));
        authenticationContext.setAccessToken((String) responseAsMap.get("access_token"));
        authenticationContext.setInstanceUrl((String) responseAsMap.get("instance_url"));
        // issued_at must be a numeric string, read as milliseconds since the epoch; for example
        // "1500000000000" becomes that many milliseconds after 1970-01-01 UTC. A missing value
        // makes Long.valueOf throw NumberFormatException, which is not caught here.
        authenticationContext.setIssuedAt(new Date(Long.valueOf((String) responseAsMap.get("issued_at"))));
        authenticationContext.setSignature((String) responseAsMap.get("signature"));
        authenticationContext.setTokenType((String) responseAsMap.get("token_type"));
        return authenticationContext;
    }

    private Map<String, Object> processResponseStream(InputStream responseStream) throws LoginException {
        try {
            return inputStreamToMapTransformer.transform(responseStream);
        } catch (TransformException e) {
            logger.error("Invalid JSON came from server", e);
            throw new LoginException("Unable to parse JSON response", e);
        }
    }

    private void processHttpInvalidStatusCodeException(Map<String, Object> errors) throws LoginException {
        throw new InvalidLoginException("Errors occurred while trying to exception.", errors);
    }

    /**
     * The array size is fixed at five with one pair per slot. grant_type is always the literal
     * "password"; the other four values come from the request unchanged and may be null.
     */
    private NameValuePair[] computeRequestParams(BasicAuthRequest basicAuthRequest) {
        NameValuePair[] basicAuthReqBody = new NameValuePair[5];
        basicAuthReqBody[0] = new BasicNameValuePair("client_id", basicAuthRequest.getClientId());
        basicAuthReqBody[1] = new BasicNameValuePair("client_secret", basicAuthRequest.getClientSecret());
        basicAuthReqBody[2] = new BasicNameValuePair("username", basicAuthRequest.getUsername());
        basicAuthReqBody[3] = new BasicNameValuePair("password", basicAuthRequest.getPassword());
        basicAuthReqBody[4] = new BasicNameValuePair("grant_type", "password");
        return basicAuthReqBody;
    }
}
